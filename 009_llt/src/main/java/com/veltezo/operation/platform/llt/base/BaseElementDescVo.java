/*
 * Describes an element as a type string plus a set of nested descriptions, so descriptions form a
 * tree; the no-argument constructor sets the type to the STRING field type.
 */
package com.veltezo.operation.platform.llt.base;

import com.veltezo.operation.platform.llt.util.constants.FieldType;

import java.util.HashSet;
import java.util.Set;

/**
 * 元素描述基础信息
 * */
public class BaseElementDescVo {

	private String type;//元素类型 枚举值 {@link FieldType}
	
	/**
	 * This class does not override equals or hashCode, so the set treats children as duplicates
	 * only when they are the same object.
	 */
	private Set<BaseElementDescVo> elements = new HashSet<BaseElementDescVo>();
	
	public BaseElementDescVo(){
		this.type = FieldType.STRING.getType();
	}
	
	public BaseElementDescVo(FieldType type){
		this.type = type.getType();
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Set<BaseElementDescVo> getElements() {
		return elements;
	}

	public void setElements(Set<BaseElementDescVo> elements) {
		this.elements = elements;
	}
	
}
