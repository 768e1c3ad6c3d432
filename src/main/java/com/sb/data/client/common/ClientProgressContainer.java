/*
 * Carries a progress snapshot as three public long fields: bytes read, total bytes and elapsed
 * time.
 */
package com.sb.data.client.common;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class ClientProgressContainer implements Serializable, IsSerializable {
    private static final long serialVersionUID = 1L;

    /**
       * The progress read in bytes 
       */
      public long bytesRead;
      /**
       * The progress total in bytes
       */
      public long bytesTotal;
      /**
       * The elapsed time
       */
      public long timeElapsed;
      
      /**
       * All three fields start at -1, which sets an unset snapshot apart from real counts of zero.
       */
      public ClientProgressContainer() {
        this.bytesRead = -1;
        this.bytesTotal = -1;
        this.timeElapsed = -1;
      }
      
      public ClientProgressContainer(long bytesRead, long bytesTotal, long timeElapsed) {
        this.bytesRead = bytesRead;
        this.bytesTotal = bytesTotal;
        this.timeElapsed = timeElapsed;
      }
}
