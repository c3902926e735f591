package it.ixdevex.timcheckapp.bean;

/**
 * One app of a list row: title, package, score and icon resource (-1 = none). Data binding and
 * the adapters read the public fields; name is the title shown by PermissionAppAdapter.
 */
public class AppInfo {
    public String title;
    public String name;
    public String packageName;
    public int score;
    public int icon;

    public AppInfo(String title, String packageName, int score, int icon) {
        this.title = title;
        // name starts as a copy of title, but both fields are public, so later writes can make
        // them differ.
        this.name = title;
        this.packageName = packageName;
        this.score = score;
        this.icon = icon;
    }
}
