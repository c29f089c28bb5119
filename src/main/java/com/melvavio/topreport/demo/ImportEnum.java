package com.melvavio.topreport.demo;

/**
 * 导入策略定义 OVERWRITE : 覆盖现有配置.新建除外. SKIP : 跳过. RECREATE : 全部重新创建,新建.
 */
public enum ImportEnum {
	OVERWRITE, RECREATE, SKIP
}
