/*
 * Holds the app's language catalogue in static fields and provides helpers for naming languages
 * and switching the app locale. The static initializer fills the list through loadLanguages and
 * collects display names and codes into local arrays. It then replaces languages and languageMap
 * with empty collections, so both are empty after class loading until loadLanguages runs again.
 * languageCodes is set to a fixed list of 17 codes.
 */
package app.language;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class Languages {

    public static ArrayList<Language> languages;
    public static LinkedHashMap<String, Language> languageMap;
    public static List<String> languageCodes;

    static {
        // languages is null when the class first loads, so this branch loads; the identical check
        // further down finds the list already filled.
        if (languages == null || languages.size() == 0) {
            loadLanguages();
        }
        ArrayList list = new ArrayList();
        Iterator iterator = languages.iterator();

        while (iterator.hasNext()) {
            Language language = (Language) iterator.next();
            list.add(language.displayName);
        }

        String[] displayNames = (String[]) list.toArray(new String[list.size()]);
        if (languages == null || languages.size() == 0) {
            loadLanguages();
        }

        list = new ArrayList();
        int count = 0;
        Iterator languageIterator = languages.iterator();

        while (languageIterator.hasNext()) {
            Language language = (Language) languageIterator.next();
            list.add(language.code);
            // count ends as the index of whichever of en or es appears last; loadLanguages adds no
            // "en", so it holds the index of "es" in the sorted list.
            if (language.code.equals("en")) {
                count = list.size() - 1;
            }
            if (language.code.equals("es")) {
                count = list.size() - 1;
            }
        }

        String[] languageStringList = (String[]) list.toArray(new String[list.size()]);
        languages = new ArrayList<>();
        languageMap = new LinkedHashMap<>();
        // This list differs from the loaded set: it includes bn and en and lacks gu, pa, sa, ta
        // and te.
        languageCodes = Arrays.asList(new String[]{"ar", "bn", "en", "fa", "fr", "de", "hi", "id", "it", "ja", "ko", "mr", "pt", "ru", "es", "ur", "vi"});
    }


    /**
     * Rebuilds both collections from the codes written here; display names depend on the default
     * locale at call time.
     */
    public static void loadLanguages() {
        languages = new ArrayList();
        languageMap = new LinkedHashMap();
        languages.add(new Language("ar"));
        languages.add(new Language("fr"));
        languages.add(new Language("de"));
        languages.add(new Language("gu"));
        languages.add(new Language("hi"));
        languages.add(new Language("id"));
        languages.add(new Language("it"));
        languages.add(new Language("ja"));
        languages.add(new Language("ko"));
        languages.add(new Language("mr"));
        languages.add(new Language("fa"));
        languages.add(new Language("pt"));
        languages.add(new Language("pa"));
        languages.add(new Language("ru"));
        languages.add(new Language("sa"));
        languages.add(new Language("es"));
        languages.add(new Language("ta"));
        languages.add(new Language("te"));
        languages.add(new Language("ur"));
        languages.add(new Language("vi"));

        Iterator iterator = languages.iterator();

        while (iterator.hasNext()) {
            Language lang = (Language) iterator.next();
            languageMap.put(lang.code, lang);
        }

        // Sorting happens after the map is filled, so the map keeps the written order while the
        // list follows diacritic-folded display names.
        Collections.sort(languages);
    }

    /**
     * Both Chinese tags are matched with contains, so longer tags also match. When inLanguage
     * equals the code, the name is given in that Chinese locale itself; otherwise the Chinese name
     * in inLanguage is followed by a space and CN or TW. Other codes give the plain language name
     * in inLanguage; for example, ("ja", "en") gives "Japanese".
     */
    public static String getDisplayName(String languageCode, String inLanguage) {
        if (languageCode.contains("zh-Hans")) {
            return inLanguage.equals(languageCode) ? Locale.SIMPLIFIED_CHINESE.getDisplayLanguage(Locale.SIMPLIFIED_CHINESE) : Locale.SIMPLIFIED_CHINESE.getDisplayLanguage(new Locale(inLanguage)) + " " + Locale.SIMPLIFIED_CHINESE.getCountry();
        } else if (languageCode.contains("zh-TW")) {
            return inLanguage.equals(languageCode) ? Locale.TRADITIONAL_CHINESE.getDisplayLanguage(Locale.TRADITIONAL_CHINESE) : Locale.TRADITIONAL_CHINESE.getDisplayLanguage(new Locale(inLanguage)) + " " + Locale.TRADITIONAL_CHINESE.getCountry();
        } else {
            return new Locale(languageCode).getDisplayLanguage(new Locale(inLanguage));
        }
    }

    /**
     * Sets the JVM default locale as well as the context's resource configuration, so Language
     * objects and LanguageAdapter instances created afterwards name languages in the new language.
     */
    public static void setAppLocale(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }


}
