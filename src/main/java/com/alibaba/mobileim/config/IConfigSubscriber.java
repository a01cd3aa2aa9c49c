package com.alibaba.mobileim.config;

/**
 * Hears changes of config files: an implementing class declares onConfigChange(ConfigEvent),
 * which ConfigCenter calls.
 */
public interface IConfigSubscriber {
}
