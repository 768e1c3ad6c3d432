/*
 * Job artifact key that identifies a family by integer id and reports FAMILY as its type. Unlike
 * NetworkKey and GroupKey, its int constructor sets the id through setId instead of calling
 * super(id).
 */
package com.sb.data.client.network.structure;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

public class FamilyKey extends JobArtifact implements Serializable, IsSerializable {

    private static final long serialVersionUID = 1L;

    public FamilyKey() {
    }

    public FamilyKey(int id) {
        setId(id);
    }

    @Override
    public JobArtifactType getArtifactType() {
        return JobArtifactType.FAMILY;
    }

}
