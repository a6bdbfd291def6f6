/*
 * Marks a class as the documentation of a use case; kept at run time.
 */
package com.ixredor.abl.annotations

import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

@Retention(RetentionPolicy.RUNTIME)
@interface UseCaseDoc {
}
