/*
 * Holds one shared Otto event bus that accepts posts from any thread, reached only through
 * getInstance.
 */
package li.com.bobsonclinic.mobile.provider;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BOBBusNotifyProvider {
    
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);
    
    public static Bus getInstance(){
        return BUS;
    }
    
    private BOBBusNotifyProvider() {

    }

}
