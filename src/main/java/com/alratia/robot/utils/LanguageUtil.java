/*
 * Maps integer language codes 0–18 to locales, stores the chosen code through
 * SharePreferenceUtils, and applies a locale to a Context. Code -1, and any code outside 0–18,
 * means follow the system locale. setLanguage resolves a code, calls wrap to install the locale as
 * the process default LocaleList, updates the context's resources and returns a context built from
 * that configuration. applyLayoutDirectionForLocale must run after setLocale so that Hebrew is
 * forced left-to-right. isZhRcn and getLanguageReal turn the stored code into a Chinese check or a
 * concrete code.
 */
package com.alratia.robot.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.util.Log;

import com.alratia.robot.base.BaseApplication;

import java.util.Locale;

public class LanguageUtil {

    /**
     * 记住希望设置的语言
     *
     * @param language
     */
    public static void remenberLanguage(int language) {
        // The stored code is read back by isZhRcn, getLanguageReal and getLanguageNum.
        SharePreferenceUtils.setSysLanguage(language);
    }

    /**
     * 判断是否为简体中文
     *
     * @return
     */
    public static boolean isZhRcn(Context context, int requireLanguage) {

        // Code 0 is Simplified Chinese and returns true, while 1–18 return false, including 2,
        // which is Traditional Chinese. -1 and unknown codes defer to the system check.
        int languageSet = SharePreferenceUtils.getSysLanguage();

        switch (languageSet) {
            //跟随系统
            case -1:
                return isZhRcn(context);
            case 0:
                return true;
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 3:
            case 4:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return false;
            default:
                return isZhRcn(context);
        }
    }

    /**
     * Explicit codes pass through unchanged. For -1 the system locale is reduced to 0 (zh with
     * country CN), 2 (any other zh, e.g. zh_TW) or 1 (everything else). A French system therefore
     * yields 1, not 4.
     */
    public static int getLanguageReal() {
        int languageSet = SharePreferenceUtils.getSysLanguage();
        if (languageSet == -1) {
            Locale locale = getLanguageLocal(-1);
            if (locale == null) {
                return 0;
            }
            switch (locale.getLanguage().toLowerCase()) {
                case "zh":
                    if (locale.getCountry() == null) {
                        return 2;
                    }
                    switch (locale.getCountry().toLowerCase()) {
                        case "cn":
                            return 0;
                        default:
                            return 2;
                    }
                default:
                    return 1;
            }
        } else {
            return languageSet;
        }
    }


    /**
     * 获取app的语言区域，默认为系统语言
     *
     * @param languageNum
     * @return
     */
    public static Locale getLanguageLocal(int languageNum) {
        // Codes 3–18 give language-only locales, e.g. 7 gives "fa". Any other code, -1 included,
        // gives the system configuration's first locale.
        switch (languageNum) {
            case 0:
                return Locale.SIMPLIFIED_CHINESE;
            case 1:
                return Locale.ENGLISH;
            case 2:
                return Locale.TAIWAN;
            case 3:
                return new Locale("pt");
            case 4:
                return new Locale("fr");
            case 5:
                return new Locale("es");
            case 6:
                return new Locale("ru");
            case 7:
                return new Locale("fa");
            case 8:
                return new Locale("de");
            case 9:
                return new Locale("it");
            case 10:
                return new Locale("hu");
            case 11:
                return new Locale("el");
            case 12:
                return new Locale("da");
            case 13:
                return new Locale("sv");
            case 14:
                return new Locale("pl");
            case 15:
                return new Locale("nl");
            case 16:
                return new Locale("fi");
            case 17:
                return new Locale("ro");
            case 18:
                return new Locale("he");
            default:
                Locale locale = null;
                try {
                    locale =
                            Resources.getSystem().getConfiguration().getLocales().get(0);
                } catch (Exception e) {
                    locale =
                            Resources.getSystem().getConfiguration().getLocales().get(1);
                }
                if (locale == null) {
                    locale =
                            Resources.getSystem().getConfiguration().getLocales().get(0);
                }
                return locale;
        }
    }

    // 获取存储在本地的语言编号
    public static int getLanguageNum(Context context) {
        // Returns the raw stored code, -1 included, without resolving it as getLanguageReal does.
        return SharePreferenceUtils.getSysLanguage();
    }

    //设置语言类型
    public static Context setLanguage(Context mContext, int languageNum) {
        Locale locale = null;
        Log.e("languageSet", "setLanguage: ------------------");
        // Uses the same code-to-locale table as getLanguageLocal, so a new language code has to be
        // added to both switches.
        switch (languageNum) {
            case 0:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 1:
                locale = Locale.ENGLISH;
                break;
            case 2:
                locale = Locale.TAIWAN;
                break;
            case 3:
                locale = new Locale("pt");
                break;
            case 4:
                locale = new Locale("fr");
                break;
            case 5:
                locale = new Locale("es");
                break;
            case 6:
                locale = new Locale("ru");
                break;
            case 7:
                locale = new Locale("fa");
                break;
            case 8:
                locale = new Locale("de");
                break;
            case 9:
                locale = new Locale("it");
                break;
            case 10:
                locale = new Locale("hu");
                break;
            case 11:
                locale = new Locale("el");
                break;
            case 12:
                locale = new Locale("da");
                break;
            case 13:
                locale = new Locale("sv");
                break;
            case 14:
                locale = new Locale("pl");
                break;
            case 15:
                locale = new Locale("nl");
                break;
            case 16:
                locale = new Locale("fi");
                break;
            case 17:
                locale = new Locale("ro");
                break;
            case 18:
                locale = new Locale("he");
                break;
            default:
                try {
                    locale =
                            Resources.getSystem().getConfiguration().getLocales().get(0);
                } catch (Exception e) {
                    locale =
                            Resources.getSystem().getConfiguration().getLocales().get(1);
                }
                if (locale == null) {
                    locale =
                            Resources.getSystem().getConfiguration().getLocales().get(0);
                }
                break;


        }
        Resources resources = mContext.getResources();
        Configuration config = resources.getConfiguration();
        // Called for its side effect of setting the process default LocaleList. The context it
        // returns is not used here.
        wrap(mContext, locale);
        // setLocale also resets the layout direction from the locale, which is why the Hebrew
        // override is applied after it.
        config.setLocale(locale);
        applyLayoutDirectionForLocale(config, locale);

        // Pushes the locale into mContext's existing Resources, so lookups through mContext follow
        // it as well as lookups through the returned context.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return mContext.createConfigurationContext(config);
    }

    /**
     * 包装 Context，为每个 Activity 设置正确的配置
     */
    public static Context wrap(Context context, Locale newLocale) {

        // Logs and returns null for a null context.
        if (context == null) {
            Debug.e("语言切换工具，context is null！！！" );
            return null;
        }

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(newLocale);
        LocaleList localeList = new LocaleList(newLocale);
        // Changes the process-wide default, so LocaleList.getDefault in isZhRcn afterwards sees a
        // one-entry list.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        applyLayoutDirectionForLocale(configuration, newLocale);
        Context context1 = context.createConfigurationContext(configuration);
        Debug.e("yyyyyyy  version >= 24  locale = " + localeList);

        return context1;

    }

    /**
     * Only Hebrew is changed: its direction is taken from English, which makes it left-to-right.
     * Other locales keep the direction that setLocale gave them.
     */
    public static void applyLayoutDirectionForLocale(Configuration configuration, Locale locale) {
        if (configuration == null || locale == null) {
            return;
        }
        if (shouldForceLtrLayout(locale)) {
            configuration.setLayoutDirection(Locale.ENGLISH);
        }
    }

    public static boolean shouldForceLtrLayout(Locale locale) {
        if (locale == null) {
            return false;
        }
        String language = locale.getLanguage();
        // Hebrew may be reported as "iw", Java's legacy code for it, so both spellings are
        // matched.
        return "he".equalsIgnoreCase(language) || "iw".equalsIgnoreCase(language);
    }


    // 优先取默认语言列表中的第二项，没有时取第一项
    public static boolean isZhRcn(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        Locale locale1 = null;
        try {
            // E.g. a default list of [en-US, zh-CN] returns true. After wrap leaves a single
            // entry, get(1) returns null and the first entry is used instead.
            locale1 = LocaleList.getDefault().get(1);
        } catch (Exception e) {
            Debug.e("get language error:" + e.toString());
            locale1 = LocaleList.getDefault().get(0);
        }
        if (locale1 == null) {
            locale1 = LocaleList.getDefault().get(0);
        }
        String language = locale1.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    /**
     * Returns only the language part of the app's first configured locale, e.g. "zh" for zh_CN.
     */
    public static String getAppLanguageName() {
        Resources resources = BaseApplication.context().getResources();
        Configuration configuration = resources.getConfiguration();
        LocaleList locales = configuration.getLocales();
        Locale locale = locales.get(0);
        return locale.getLanguage();
    }

}
