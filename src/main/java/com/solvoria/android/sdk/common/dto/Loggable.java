/*
 * Subclasses inherit a toString that prints their own fields, found by reflection at runtime.
 */
package com.solvoria.android.sdk.common.dto;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

/**
 * toString() 内で reflection を行うデバッグ用 class
 *
 */
public class Loggable {

	@Override
	public String toString() {
		return ReflectionToStringBuilder.toString(this);
	}
}
