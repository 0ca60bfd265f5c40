/*
 * Serializable bean pairing a theme ID with its name. Both strings stay null until set, and
 * neither is checked.
 */
package com.solvoria.android.sdk.melvoza.blog;

import java.io.Serializable;

/**
 * ブログテーマDTO
 */
public class ThemeDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String themeId = null;

	private String themeName = null;

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
}
