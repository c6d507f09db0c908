package com.veltezo.operation.platform.base.codec;

/**
 * LanguageEncoder工具
 */
public class LanguageEncoderHelper {
}
