// Stand-in for the Sprinkles SQLite ORM library (se.emilsjolander.sprinkles), which no registry serves:
// the column types a TypeSerializer can store its value as.
package se.emilsjolander.sprinkles.typeserializers;

public enum SqlType {
    TEXT
}
