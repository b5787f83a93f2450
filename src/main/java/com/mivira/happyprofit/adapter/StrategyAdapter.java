package com.mivira.happyprofit.adapter;

/** 策略页的适配器; 策略页只持有它的引用，页面由 StrategyFragment 自己的 FragmentPagerAdapter 提供 */
public class StrategyAdapter {
}
