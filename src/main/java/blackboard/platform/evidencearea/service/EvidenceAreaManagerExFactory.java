/*
 * Keeps a single EvidenceAreaManagerImpl for the life of the class and returns whatever
 * TransactionInterfaceFactory produces for the EvidenceAreaManagerEx interface around it.
 */
package blackboard.platform.evidencearea.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaManagerImpl;

public class EvidenceAreaManagerExFactory {

    private static final EvidenceAreaManagerEx INSTANCE = new EvidenceAreaManagerImpl();

    public static EvidenceAreaManagerEx getInstance() {
        return TransactionInterfaceFactory.getInstance(EvidenceAreaManagerEx.class, INSTANCE);
    }
}
