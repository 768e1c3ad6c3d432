package com.sb.data.client.job;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.Date;

/**
 * Job object for {@link JobType}
 *
 */
public class Job implements Serializable, IsSerializable{
	
	
	private static final long serialVersionUID = 1L;
	private Date timeCreated;
	private int attempts=0;
	private int num=0;
	private Date processingOn=null;
	private String receiptHandle=null;//only used for jobs from SQS
	/**
	 * Jobs default to POSTGRES, and only the message-body constructor switches this to SQS.
	 */
	private JOB_SOURCE source=JOB_SOURCE.POSTGRES;
	
	
	/**
	 * Default Constructor
	 */
	public Job(){}
	
	public Job(JobType type, JobArtifact key, int priority, boolean updateOnly, int processOnInMinutes){
		this.type=type;
		this.key=key;
		this.priority=priority;
		this.updateOnly=updateOnly;
		// Zero means "process now" without the minute arithmetic.
		if(processOnInMinutes==0){
			this.processOn=new Date();
		}
		else{
			this.setProcessOn(processOnInMinutes);
		}		
	}	
	
	/**
	 * Leaves priority at 0 and processOn null, unlike the other constructors.
	 */
	public Job(JobType type, JobArtifactType otype, int oid){
		this.type=type;
		this.key=otype.getArtifact(oid);		
	}
	
	/**
	 * Rebuilds a job from asMessageBody output. Trailing fields may be missing and then keep their
	 * defaults. An unknown enum name or a non-numeric field throws.
	 */
	public Job(String messageBody, String receiptHandle, int priority){
		String[] bodyParts=messageBody.split(",");
		if(bodyParts.length >0){this.type=JobType.valueOf(bodyParts[0]);}
		// The key needs both the artifact type and the id, so a body with only two parts leaves
		// key null.
		if(bodyParts.length >2){this.key=JobArtifactType.valueOf(bodyParts[1]).getArtifact(Integer.parseInt(bodyParts[2]));}
		if(bodyParts.length >3){this.attempts=Integer.parseInt(bodyParts[3]);}
		if(bodyParts.length >4){this.num=Integer.parseInt(bodyParts[4]);}
		this.source=JOB_SOURCE.SQS;
		this.receiptHandle=receiptHandle;
		this.priority=priority;
	}
	
	public Job(String messageBody, String receiptHandle){
		this(messageBody,receiptHandle,0);		
	}	
	
	/**
	 * Goes through the full constructor so processOn is set to now.
	 */
	public Job(JobType type, JobArtifact key, int attempts){
		this(type,key,0,false,0);
		this.attempts=attempts;
	}
	
	public Job(JobType type, JobArtifact key){
		this(type,key,0);		
	}
	
	/**
	 * Comma-separated form read back by Job(String, String, int): type, artifact type, id,
	 * attempts, num, for example "INDEX,DOCUMENT,42,1,0".
	 */
	public String asMessageBody(){
		return type.name()+","+key.getArtifactType().name()+","+key.getId()+","+attempts+","+num;
	}
	
	/**
	 * @return the type
	 */
	public JobType getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(JobType type) {
		this.type = type;
	}
	/**
	 * @return the key
	 */
	public JobArtifact getKey() {
		return key;
	}
	/**
	 * @param key the key to set
	 */
	public void setKey(JobArtifact key) {
		this.key = key;
	}
	/**
	 * @return the timeCreated
	 */
	public Date getTimeCreated() {
		return timeCreated;
	}

	/**
	 * @param timeCreated the timeCreated to set
	 */
	public void setTimeCreated(Date timeCreated) {
		this.timeCreated = timeCreated;
	}

	/**
	 * Default : 0
	 * 
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}
	/**
	 * @param priority the priority to set
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * @return the attempts
	 */
	public int getAttempts() {
		return attempts;
	}

	/**
	 * @param attempts the attempts to set
	 */
	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}
	
	/**
	 * @return the updateOnly
	 */
	public boolean isUpdateOnly() {
		return updateOnly;
	}

	/**
	 * @param updateOnly the updateOnly to set
	 */
	public void setUpdateOnly(boolean updateOnly) {
		this.updateOnly = updateOnly;
	}
	
	/**
	 * @return the processOn
	 */
	public Date getProcessOn() {
		return processOn;
	}

	/**
	 * @param processOn the processOn to set
	 */
	public void setProcessOn(Date processOn) {		
		this.processOn = processOn;
	}

	/**
	 * Sets processOn to the given number of minutes from now
	 * 
	 * @param processOnInMinutes the processOn to set
	 */
	public void setProcessOn(int processOnInMinutes) {
		// The long literals keep the product out of int range. For example, 5 minutes adds 300000
		// ms, and a negative value gives a time in the past.
		Date now=new Date();		
		this.processOn = new Date(now.getTime()+(1000L*60L*processOnInMinutes));		
	}
	
	/**
	 * @return the processingOn
	 */
	public Date getProcessingOn() {
		return processingOn;
	}

	/**
	 * @param processingOn the processingOn to set
	 */
	public void setProcessingOn(Date processingOn) {
		this.processingOn = processingOn;
	}

	@Override
	public String toString() {
				
		String s="[";
		s+=source.name()+" "+type.name()+" "+key.getArtifactType().name()+" "+key.getId()+" "+priority+" "+num+"]";		
		return s;
	}

	public static enum JOB_SOURCE{
		POSTGRES,SQS
	}

	/**
	 * @return the source
	 */
	public JOB_SOURCE getSource() {
		return source;
	}

	/**
	 * @return the receiptHandle
	 */
	public String getReceiptHandle() {
		return receiptHandle;
	}

	/**
	 * @param num the num to set
	 */
	public void setNum(int num) {
		this.num = num;
	}

	/**
	 * @return the num
	 */
	public int getNum() {
		return num;
	}

	private JobType type;
	
	private JobArtifact key;
	
	private int priority;
	
	private boolean updateOnly;
	
	private Date processOn;

}
