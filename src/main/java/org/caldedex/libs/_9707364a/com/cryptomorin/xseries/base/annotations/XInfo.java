/*
 * Field annotation recording since and, optionally, removedSince as plain strings; SOURCE
 * retention means it exists only in source code.
 */
package org.caldedex.libs._9707364a.com.cryptomorin.xseries.base.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jetbrains.annotations.ApiStatus;

/**
 * Represents information about X fields.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.SOURCE)
@Documented
@ApiStatus.Internal
public @interface XInfo {
    String since();

    /**
     * Has a default, so it may be left out when the field is still present.
     */
    String removedSince() default "";
}
