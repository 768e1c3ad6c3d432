/*
 * Job artifact key that identifies a group by integer id; each instance reports GROUP as its
 * artifact type, and the int constructor passes the id to JobArtifact.
 */
package com.sb.data.client.network.structure;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

public class GroupKey extends JobArtifact implements Serializable, IsSerializable {

    private static final long serialVersionUID = 1L;

    public GroupKey() {
    }

    public GroupKey(int id) {
        super(id);
    }

    @Override
    public JobArtifactType getArtifactType() {
        return JobArtifactType.GROUP;
    }
}
