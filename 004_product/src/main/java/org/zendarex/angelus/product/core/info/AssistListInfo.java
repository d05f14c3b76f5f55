/*
 * Pairs a list of assist strings with a Timestamp built from the milliseconds passed to the
 * constructor. The list reference is stored as given, and neither value can be replaced
 * afterwards.
 */
package org.zendarex.angelus.product.core.info;

import java.sql.Timestamp;
import java.util.List;

public class AssistListInfo {

    private List<String> assistList = null;
    private Timestamp timestmap = null;
    
    public AssistListInfo(List<String> assistList, long timeMillis){
        this.assistList = assistList;
        this.timestmap = new Timestamp(timeMillis);
    }
    
    public List<String> getAssistList(){
        return assistList;
    }
    
    public Timestamp getTimestmap(){
        return timestmap;
    }
}
