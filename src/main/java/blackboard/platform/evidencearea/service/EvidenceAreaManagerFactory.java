/*
 * Gives callers the public EvidenceAreaManager type by delegating to EvidenceAreaManagerExFactory.
 */
package blackboard.platform.evidencearea.service;

public class EvidenceAreaManagerFactory {

    public static EvidenceAreaManager getInstance() {
        return EvidenceAreaManagerExFactory.getInstance();
    }
}
