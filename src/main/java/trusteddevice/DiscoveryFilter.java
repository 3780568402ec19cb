/*
 * Collects optional device-type, trust-type and service criteria and turns them into a JSON
 * string. Each criterion appears in the output only when it is set and, for the two lists,
 * non-empty.
 */
package trusteddevice;

import com.xiaomi.continuity.ServiceName;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryFilter {

    private List deviceTypes;

    private ServiceName serviceName;

    private List trustedTypes;

    public void setDeviceTypes(List list) {
        this.deviceTypes = list;
    }

    public void setServiceName(ServiceName serviceName) {
        this.serviceName = serviceName;
    }

    public void setTrustedTypes(List list) {
        this.trustedTypes = list;
    }

    public String toJson(){
        JSONObject json = new JSONObject();
        try{
            if (deviceTypes != null && deviceTypes.size()>0) {
                JSONArray deviceTypeFilter = new JSONArray();
                // Elements are unboxed to int, so the list must hold only non-null Integers; any
                // other element throws out of toJson before the key is added.
                for (int type : ((List<Integer>)deviceTypes)) {
                    deviceTypeFilter.put(type);
                }
                json.put("deviceTypeFilter", deviceTypeFilter);
            }
            if (trustedTypes != null && trustedTypes.size() > 0) {
                JSONArray trustedTypeFilter = new JSONArray();
                for (int type : ((List<Integer>) trustedTypes)) {
                    trustedTypeFilter.put(type);
                }
                json.put("trustedTypeFilter", trustedTypeFilter);
            }
            if (serviceName != null) {
                json.put("serviceFilter", this.serviceName.toMergeString());
            }
        }catch (JSONException ignore){

        }
        // Example: device types [1, 2] with no trust types and no service give
        // {"deviceTypeFilter":[1,2]}, and nothing set gives {}. A JSONException stops the filling,
        // and whatever was added before it is returned.
        return json.toString();
    }

}
