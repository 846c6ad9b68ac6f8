/*
 * Checks EnumConfig's lookups from a numeric code or index back to a name or constant. An unknown
 * code gives an empty name rather than a constant or null.
 */
package com.mivimex.yoquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class EnumConfigTest {

    @Test
    public void mallNameIsLookedUpByPlatformCode() {
        assertEquals("京东", EnumConfig.MallPlatform.getName(EnumConfig.MallPlatform.JINGDONG.getPlatform()));
        // Platform code 3 maps to "天猫".
        assertEquals("天猫", EnumConfig.MallPlatform.getName(3));
        // A code no constant has yields "" rather than null.
        assertEquals("", EnumConfig.MallPlatform.getName(99));
    }

    @Test
    public void everyTabIsFoundAgainByItsIndex() {
        // The tab screens pass getIndex() to the page, which looks the tab up again.
        for (EnumConfig.ModulePriceTab tab : EnumConfig.ModulePriceTab.values()) {
            // Round trip for every constant: getIndex followed by the lookup must return the same
            // instance.
            assertSame(tab, EnumConfig.ModulePriceTab.getModulePriceTab(tab.getIndex()));
        }
        for (EnumConfig.ModuleRankTab tab : EnumConfig.ModuleRankTab.values()) {
            assertSame(tab, EnumConfig.ModuleRankTab.getModuleTab(tab.getIndex()));
        }
        // Index 0 must map to PRICE9 and HOUR respectively.
        assertSame(EnumConfig.ModulePriceTab.PRICE9, EnumConfig.ModulePriceTab.getModulePriceTab(0));
        assertSame(EnumConfig.ModuleRankTab.HOUR, EnumConfig.ModuleRankTab.getModuleTab(0));
    }

    @Test
    public void namesAreLookedUpByStateAndCategory() {
        assertEquals("已结算", EnumConfig.OrderRedPackage.getName(EnumConfig.OrderRedPackage.SETTLEMENT.getIndex()));
        assertEquals("", EnumConfig.OrderRedPackage.getName(9));
        assertEquals(EnumConfig.GoodsCategory.unknown.getName(), EnumConfig.GoodsCategory.getName(0));
        // A negative code falls through to "", while 0 maps to unknown's name.
        assertEquals("", EnumConfig.GoodsCategory.getName(-5));
    }
}
