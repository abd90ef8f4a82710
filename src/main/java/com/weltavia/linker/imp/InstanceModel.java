package com.weltavia.linker.imp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记对象，不需要JsonString去映射该字段
 * */
@Retention(RetentionPolicy.RUNTIME) 
@Target({ElementType.FIELD})  
public @interface InstanceModel {

}
