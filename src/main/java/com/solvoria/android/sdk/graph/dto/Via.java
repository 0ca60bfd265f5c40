/*
 * Serializable holder for an application's ID and name, with public fields.
 */
package com.solvoria.android.sdk.graph.dto;

import java.io.Serializable;

/**
 * 経由したアプリケーション
 */
public class Via implements Serializable {

	public String id;
	public String name;
}
