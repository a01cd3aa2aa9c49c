/*
 * Defines a serializable setting as a module, key and value, plus two enums: SettingScope maps
 * each scope to an integer code, and SettingKey names fixed module and key pairs.
 */
package com.alibaba.wukong.settings;

import java.io.Serializable;

public interface CloudSetting extends Serializable{

	public String getModuleName();

	public String getKey();

	public String getValue();

	public enum SettingScope {
		ALL(0), CLIENT(1), SERVER(2);

		private int value;

		private SettingScope(int value) {
			this.value = value;
		}

		/**
		 * Linear search over the constants; an unknown code such as 7 returns ALL rather than
		 * null.
		 */
		public static SettingScope fromValue(int value) {
			for (SettingScope scope: SettingScope.values()) {
				if (scope.getValue() == value) {
					return scope;
				}
			}
			return SettingScope.ALL;
		}

		public int getValue() {
			return this.value;
		}
	}

	public enum SettingKey {
		VIP_USER("wk_phone", "vip_user"),
		XPN_SWITCH("wk_xpn", "switch"),
		LOCALE_LANG("wk_locale", "lang");

		private String moduleName = "";
		private String keyName = "";

		/**
		 * The first argument fills moduleName, which getModule returns, e.g. "wk_xpn" for
		 * XPN_SWITCH.
		 */
		SettingKey(String modelName, String keyName ) {
			this.moduleName = modelName;
			this.keyName = keyName;
		}

		public String getModule() {
			return this.moduleName;
		}
	}

}
