/*
 * Read at runtime through reflection: BaseDBHelper builds column definitions from it, and
 * BaseDaoImpl maps result columns to fields by name.
 */
package com.app.framework.common.db.ahibernate.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的列。type 为空时按字段的 Java 类型取 SQL 类型；length 大于 0 时写入类型后，如 TEXT(36)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    String name();

    String type() default "";

    int length() default 0;
}
