/*
 * Pairs one ContentArea with a flag telling whether any portfolio row references it.
 * ContentAreaViewQuery builds one of these for each result row.
 */
package blackboard.platform.contentarea.service;

import blackboard.platform.contentarea.ContentArea;

public class ContentAreaView {


    public boolean isPortfolioAssociation() {
        return _portfolioAssociation;
    }



    public void setPortfolioAssociation(boolean portfolioAssociation) {
        this._portfolioAssociation = portfolioAssociation;
    }



    public ContentArea getContentArea() {
        return _contentArea;
    }



    public void setContentArea(ContentArea _contentArea) {
        this._contentArea = _contentArea;
    }



    private boolean _portfolioAssociation;



    /**
     * Stays null until setContentArea is called.
     */
    private ContentArea _contentArea = null;
    
    

}
