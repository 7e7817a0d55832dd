/*
 * Stand-in for Realm (io.realm), written from this app's callers, not from the library's code.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that identifies an object of its class: Realm.createObject(Class, key) sets it
 * and refuses a value another stored object of the class already has.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
