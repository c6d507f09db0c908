package com.veltezo.operation.platform.llt.util.constants;

/**
 * 元素类型
 */
public enum FieldType {
    STRING("string");

    private String type;

    FieldType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
