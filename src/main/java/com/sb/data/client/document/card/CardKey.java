/*
 * Identifies a card through the integer id passed to JobArtifact and marks itself as a card by
 * always returning CARD from getArtifactType.
 */
package com.sb.data.client.document.card;

import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

/**
 * The key for a card.
 *
 */
public class CardKey extends JobArtifact
{

    public CardKey()
    {
        super();
    }

    public CardKey(int cardId)
    {
        super(cardId);
    }

    private static final long serialVersionUID = 1L;

    @Override
    public JobArtifactType getArtifactType()
    {
        return JobArtifactType.CARD;
    }

}
