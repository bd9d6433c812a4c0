/*
 * Pairs a theme category name with its list of theme strings; toString prints both fields.
 */
package app.theme.list;

import java.util.List;

public class ThemesCategorySection {

    public String themeCategory;
    public List<String> themeData;

    public ThemesCategorySection(String themeCategory, List<String> themeData) {
        this.themeCategory = themeCategory;
        this.themeData = themeData;
    }

    @Override
    public String toString() {
        return "ThemesCategorySection{" +
                "themeCategory='" + themeCategory + '\'' +
                ", themeData=" + themeData +
                '}';
    }
}
