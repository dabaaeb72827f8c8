package unnamed;

/** An entry of assets/localizations.json: code, uname, en and a name per language code. */
public class LocalizationEntry extends FieldRecord {
}
