/*
 * Checked exception carrying the cancellation message from CoreTexts.
 */
package com.lorrotor.yim.core.operation.job;

import com.lorrotor.yim.core.CoreTexts;

class CancelledException extends Exception {

  public CancelledException() {
    super( CoreTexts.cancelledException_msg );
  }

}
