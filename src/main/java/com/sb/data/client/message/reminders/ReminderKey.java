package com.sb.data.client.message.reminders;

import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

/**
 * Key for reminders, built on JobArtifact so the job system can refer to a reminder as an
 * artifact.
 */
public class ReminderKey extends JobArtifact
{
	private static final long serialVersionUID = 1L;

	public ReminderKey()
    {
    }

	public ReminderKey(int id)
    {
	    super(id);
    }

	@Override
    public JobArtifactType getArtifactType()
    {
	    // Always REMINDER, which tags this key's artifact as a reminder.
	    return JobArtifactType.REMINDER;
    }
}
