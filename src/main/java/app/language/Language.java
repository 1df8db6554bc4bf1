/*
 * Holds a language code with its name in the device's default language, and orders languages
 * alphabetically by that name with Vietnamese diacritics stripped.
 */
package app.language;

import java.io.Serializable;
import java.util.Locale;

public final class Language implements Serializable, Comparable {
    public String code;
    public String displayName;

    public Language() {

    }

    /**
     * The name uses the default locale at construction time, so the same code gives a different
     * name after the default changes; for example, "fr" gives "French" under an English default.
     */
    public Language(String locale) {
        String displayLocale = Locale.getDefault().getLanguage();
        Locale locale1 = new Locale(locale);
        this.code = locale;
        this.displayName = locale1.getDisplayLanguage(new Locale(displayLocale));
    }

    /**
     * Only Vietnamese vowel marks in both cases and đ/Đ are folded to plain letters; other
     * accented characters, such as German umlauts, pass through unchanged.
     */
    public static String removeDiacritics(String sources) {
        String result = sources.replaceAll("à|á|ạ|ả|ã|â|ầ|ấ|ậ|ẩ|ẫ|ă|ằ|ắ|ặ|ẳ|ẵ", "a");
        result = result.replaceAll("è|é|ẹ|ẻ|ẽ|ê|ề|ế|ệ|ể|ễ", "e");
        result = result.replaceAll("ì|í|ị|ỉ|ĩ", "i");
        result = result.replaceAll("ò|ó|ọ|ỏ|õ|ô|ồ|ố|ộ|ổ|ỗ|ơ|ờ|ớ|ợ|ở|ỡ", "o");
        result = result.replaceAll("ù|ú|ụ|ủ|ũ|ư|ừ|ứ|ự|ử|ữ", "u");
        result = result.replaceAll("ỳ|ý|ỵ|ỷ|ỹ", "y");
        result = result.replaceAll("đ", "d");
        result = result.replaceAll("À|Á|Ạ|Ả|Ã|Â|Ầ|Ấ|Ậ|Ẩ|Ẫ|Ă|Ằ|Ắ|Ặ|Ẳ|Ẵ", "A");
        result = result.replaceAll("È|É|Ẹ|Ẻ|Ẽ|Ê|Ề|Ế|Ệ|Ể|Ễ", "E");
        result = result.replaceAll("Ì|Í|Ị|Ỉ|Ĩ", "I");
        result = result.replaceAll("Ò|Ó|Ọ|Ỏ|Õ|Ô|Ồ|Ố|Ộ|Ổ|Ỗ|Ơ|Ờ|Ớ|Ợ|Ở|Ỡ", "O");
        result = result.replaceAll("Ù|Ú|Ụ|Ủ|Ũ|Ư|Ừ|Ứ|Ự|Ử|Ữ", "U");
        result = result.replaceAll("Ỳ|Ý|Ỵ|Ỷ|Ỹ", "Y");
        result = result.replaceAll("Đ", "D");
        return result;

    }

    @Override
    public int compareTo(Object o) {
        Language other = (Language) o;
        // Throws NullPointerException if either displayName is null, as it is for a Language built
        // with the no-argument constructor.
        return removeDiacritics(this.displayName).compareTo(removeDiacritics(other.displayName));
    }
}
