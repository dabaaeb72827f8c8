package unnamed;

/** An entry of assets/languages.json: code, title, uname, group. */
public class LanguageInfo extends FieldRecord {
}
