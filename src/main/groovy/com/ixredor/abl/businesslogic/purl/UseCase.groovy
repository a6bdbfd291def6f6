/*
 * Declares a class with no state that carries the UseCaseDoc annotation.
 */
package com.ixredor.abl.businesslogic.purl

import com.ixredor.abl.annotations.UseCaseDoc

@UseCaseDoc
class UseCase {
   // Always null
   private String note() {

   }

}
