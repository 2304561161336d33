/*
 * Stand-in for Proof General's proof script document (Proof General cannot run here): the script
 * text, with the offset of the last character processed by the prover and of the last one queued
 * for it (the lock); -1 when there is none.
 */
package ed.inf.proofgeneral.document;

import org.eclipse.jface.text.Document;

public class ProofScriptDocument extends Document {

	private int lockOffset = -1, processedOffset = -1;

	public ProofScriptDocument(String text) {
		super(text);
	}

	public int getLockOffset() {
		return lockOffset;
	}

	public int getProcessedOffset() {
		return processedOffset;
	}

	public void setLockOffset(int offset) {
		lockOffset = offset;
	}

	public void setProcessedOffset(int offset) {
		processedOffset = offset;
	}

	/** drops what is queued past the processed part */
	public void removeQueueRegion() {
		lockOffset = processedOffset;
	}
}
