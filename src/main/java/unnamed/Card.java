package unnamed;

/** A card of a word set (type, category, uid, level, texts per language code). */
public class Card extends FieldRecord {
}
