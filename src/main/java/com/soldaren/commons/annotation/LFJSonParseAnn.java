/*
 * Field-only annotation kept at runtime, so reflection can read its one required string, jsonType,
 * while parsing JSON.
 */
package com.soldaren.commons.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * json多类型解析时 指明某个字段的类型
 * <p/>
 * 这个类型一般为实体类名字
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LFJSonParseAnn {

    public String jsonType();

}
