/*
 * Holds the ad-unit path for each screen's 320x50 top banner. The weekly tips screen passes
 * ADS_WEEKLY both as the unit when it builds its AdView and as the settings key that decides
 * whether its banner is shown.
 */
package com.ralnetra.haoyun.ads;

/**
 * google广告常量类
 */
public class GoogleAdsConst {

    // 广告位置的常量定义

    public static final String ADS_HOME = "/00000000/Example_Haoyun_Android_Homepage_Top_320x50";

    public static final String ADS_ASK = "/00000000/Example_Haoyun_Android_Ask_Top_320x50";

    public static final String ADS_BLOODTEST = "/00000000/Example_Haoyun_Android_BloodTest_Top_320x50";

    public static final String ADS_PREPARE = "/00000000/Example_Haoyun_Android_BirthPrepare_Top_320x50";

    public static final String ADS_NAME = "/00000000/Example_Haoyun_Android_Naming_Top_320x50";

    public static final String ADS_BOY_AND_GIRL = "/00000000/Example_Haoyun_Android_BoyAndGirl_Top_320x50";

    public static final String ADS_QUICKENING = "/00000000/Example_Haoyun_Android_Quickening_Top_320x50";

    public static final String ADS_WEEKLY = "/00000000/Example_Haoyun_Android_WeeklyNotice_Top_320x50";

}
