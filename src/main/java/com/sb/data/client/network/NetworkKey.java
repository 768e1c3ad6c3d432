/*
 * Job artifact key that identifies a network by integer id; getArtifactType reports NETWORK for
 * every instance, and GWT RPC serialization needs the no-argument constructor.
 */
package com.sb.data.client.network;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

public class NetworkKey extends JobArtifact implements Serializable, IsSerializable {
    private static final long serialVersionUID = 1L;

    public NetworkKey() {
    }

    public NetworkKey(int id) {
        super(id);
    }

    @Override
    public JobArtifactType getArtifactType() {
        return JobArtifactType.NETWORK;
    }
}
