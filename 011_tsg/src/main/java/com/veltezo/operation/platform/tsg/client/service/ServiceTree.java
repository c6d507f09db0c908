/*
 * Keeps one static map from service name to its address info, filled by full, partial or
 * single-entry updates, and turns a service name into a provider URL. Updates take the write lock.
 * They point the shared ServiceTreeInfo snapshot at the map, copy in the region and vgroups from
 * TSPCommonClient, and write the snapshot to a file as JSON. Lookups take the read lock.
 * getAvailableService keeps the addresses whose vgroup and region match, then hands them to the
 * load-balance strategy the service names. getURL joins the chosen address with the service's
 * mapping, filling {placeholders} from request parameters.
 */
package com.veltezo.operation.platform.tsg.client.service;

import com.veltezo.operation.platform.tsg.base.core.utils.JsonUtil;
import com.veltezo.operation.platform.tsg.client.caller.rest.RequestParam;
import com.veltezo.operation.platform.tsg.client.cluster.LoadBalance;
import com.veltezo.operation.platform.tsg.client.cluster.LoadBalanceImpl.RandomLoad;
import com.veltezo.operation.platform.tsg.client.cluster.LoadBalanceImpl.RoundLoad;
import com.veltezo.operation.platform.tsg.client.cluster.LoadBalanceImpl.Weight;
import com.veltezo.operation.platform.tsg.client.exception.NoServiceAvailableException;
import com.veltezo.operation.platform.tsg.client.exception.ServiceForbidenException;
import com.veltezo.operation.platform.tsg.client.proxy.tsg.TSPCommonClient;
import com.veltezo.operation.platform.tsg.common.TSGProperties;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceTree {
    private static final Logger LOG = LoggerFactory.getLogger(ServiceTree.class);
    /**
     * Keyed by name; setServiceTree can swap in a caller's map, after which the update methods
     * write into that map.
     */
    private static Map<String, ServiceAddressInfo> serviceTree = new ConcurrentHashMap<String, ServiceAddressInfo>();
    /**
     * Records when each name was last written; a full update clears it together with the tree.
     */
    private static Map<String, Date> lastUpdate = new ConcurrentHashMap<String, Date>();
    /**
     * One lock guards both maps: updates hold the write side, lookups the read side, so a lookup
     * never sees a full update between its clear and its refill.
     */
    private static final ReadWriteLock rwl = new ReentrantReadWriteLock();
    private static final Lock readLock = rwl.readLock();
    private static final Lock writeLock = rwl.writeLock();
    /**
     * Used to subscribe names missing from the tree; it stays null until setTspCommonClientRef is
     * called.
     */
    private static TSPCommonClient tspCommonClientRef;
    /**
     * One snapshot object shared by every update; it holds a reference to the live map, not a
     * copy, and is what saveServiceTreeInfo serialises.
     */
    private static ServiceTreeInfo sti = new ServiceTreeInfo();
    private static int serviceTreeSource = 0; // 0: filled by the update methods, 1: replaced via setServiceTree
 
    /**
     * @param tspCommonClientRef the tspCommonClientRef to set
     */
    public static void setTspCommonClientRef(TSPCommonClient tspCommonClientRef) {
        ServiceTree.tspCommonClientRef = tspCommonClientRef;
    }    
    
    /**
     * Takes no lock and marks the source as 1; any later update call sets it back to 0 but keeps
     * writing into the map passed here.
     */
    public static void setServiceTree(Map<String, ServiceAddressInfo> serviceTree){
        serviceTreeSource = 1;
        ServiceTree.serviceTree = serviceTree;
    }
    
    public static Map<String, ServiceAddressInfo> getServiceTree(){
        return ServiceTree.serviceTree;
    }
      
    public static int getServiceTreeSource() {
        return serviceTreeSource;
    }

    public static void setServiceTreeSource(int serviceTreeSource) {
        ServiceTree.serviceTreeSource = serviceTreeSource;
    }

   
    /**
     * Clears both maps, then inserts each entry keyed by its ServiceInfo name, so a later entry
     * with the same name overwrites an earlier one. Exceptions are logged, not thrown; entries put
     * before a failure stay in the tree.
     */
    public static void updateServiceAddressInfoAll(List<ServiceAddressInfo> list) {
        ServiceTree.serviceTreeSource = 0;
        try {
            // Taken once before the loop, so every entry written by one call gets the same
            // timestamp.
            Date dat = new Date();
            writeLock.lock();
            serviceTree.clear();
            lastUpdate.clear();
            for (ServiceAddressInfo sai : list) {
                String serviceName = sai.getServiceInfo().getName();
                lastUpdate.put(serviceName, dat);
                serviceTree.put(serviceName, sai);
            }
            sti.setServiceTree(serviceTree);
            sti.setRegion(TSPCommonClient.getRegion());
            sti.setVgroups(TSPCommonClient.getVgroups());
            // Saving runs while the write lock is still held, so file writes from different
            // updates never interleave.
            saveServiceTreeInfo();
            LOG.info("[ServiceTree][updateServiceAddressInfoAll]:{}", JsonUtil.toString(serviceTree));
        } catch (Exception e) {
            LOG.error("[ServiceTree][updateServiceAddressInfoAll]", e);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Merges instead of replacing: listed names are overwritten or added, and names not in the
     * list stay as they are.
     */
    public static void updateServiceAddressInfoPart(List<ServiceAddressInfo> list) {
        ServiceTree.serviceTreeSource = 0;
        try {
            Date dat = new Date();
            writeLock.lock();
            for (ServiceAddressInfo sai : list) {
                String serviceName = sai.getServiceInfo().getName();
                lastUpdate.put(serviceName, dat);
                serviceTree.put(serviceName, sai);
            }
            sti.setServiceTree(serviceTree);
            sti.setRegion(TSPCommonClient.getRegion());
            sti.setVgroups(TSPCommonClient.getVgroups());
            saveServiceTreeInfo();
            LOG.info("[ServiceTree][updateServiceAddressInfoPart]:{}", JsonUtil.toString(serviceTree));
        } catch (Exception e) {
            LOG.error("[ServiceTree][updateServiceAddressInfoPart]", e);
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * Keys the entry by the serviceName argument, not by the name inside sai. Removing and then
     * putting leaves the same map state as a plain put.
     */
    public static void updateServiceAddressInfo(String serviceName, ServiceAddressInfo sai) {
        ServiceTree.serviceTreeSource = 0;
        try {
            Date dat = new Date();
            writeLock.lock();
            ServiceAddressInfo service = serviceTree.get(serviceName);
            if(null == service){
                serviceTree.put(serviceName, sai);
            }else{
                serviceTree.remove(serviceName);
                serviceTree.put(serviceName, sai);
            }
            lastUpdate.put(serviceName, dat);
            sti.setServiceTree(serviceTree);
            sti.setRegion(TSPCommonClient.getRegion());
            sti.setVgroups(TSPCommonClient.getVgroups());
            saveServiceTreeInfo();            
        } catch (Exception e) {
            LOG.error("[ServiceTree][updateServiceAddressInfo]serviceName: {} Exception: {}", serviceName, e);
        } finally {
            writeLock.unlock();
        }
        // Logged after the lock is released, so the JSON can include writes made by other threads
        // in between.
        LOG.info("[ServiceTree][updateServiceAddressInfo]:serviceName: {},serviceAddressInfo: {}",serviceName,
        JsonUtil.toString(serviceTree));
    }

    /**
     * Only changes an existing entry. For an unknown name, get returns null and the
     * NullPointerException is caught and logged, so neither map changes. A null si throws before
     * the try and reaches the caller.
     */
    public static void updateServiceInfo(ServiceInfo si) {
        ServiceTree.serviceTreeSource = 0;
        String serviceName = si.getName();
        try {
            Date dat = new Date();
            writeLock.lock();
            ServiceAddressInfo service = serviceTree.get(serviceName);
            service.setServiceInfo(si);
            lastUpdate.put(serviceName, dat);
            sti.setServiceTree(serviceTree);
            sti.setRegion(TSPCommonClient.getRegion());
            sti.setVgroups(TSPCommonClient.getVgroups());
            saveServiceTreeInfo();
        } catch (Exception e) {
            LOG.error("[ServiceTree][updateServiceInfo]serviceName: {} Exception: {}", serviceName, e);
        } finally {
            writeLock.unlock();
        }
        LOG.info("[ServiceTree][updateServiceInfo] serviceInfo is {}", JsonUtil.toString(si));
    }

    /**
     * The region argument is not used. The region comes from TSPCommonClient. Like the update
     * methods, this runs under the write lock.
     */
    public static void updateRegion(String region){
        ServiceTree.serviceTreeSource = 0;
        writeLock.lock();
        try {
            sti.setServiceTree(serviceTree);
            sti.setRegion(TSPCommonClient.getRegion());
            sti.setVgroups(TSPCommonClient.getVgroups());
            // There is no catch here: if TSPCommonClient gives a null region, the check at the top
            // of saveServiceTreeInfo throws and the exception reaches the caller.
            saveServiceTreeInfo();
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * Choosing the address and reading the mapping happen in two separate read-lock sections, so
     * an update can run between them.
     */
    public static String getURL(RequestParam request) throws ServiceForbidenException, NoServiceAvailableException {
        String serviceName = request.getServiceName();
        String region = request.getRegion();
        String vgroups = request.getVgroups();
        Map<String, String> urlParam = request.getUrlParam();
        // A flag of 0 lets the lookup fall back to vgroup-matching addresses in any region.
        int regionFlag = request.getRegionFlag();
        
        ServiceAddress address = getAvailableService(serviceName, vgroups, region, regionFlag);
        String mapping = null;
        String url = null;
        try {
            readLock.lock();
            mapping = serviceTree.get(serviceName).getServiceInfo().getMapping();
        } catch (Exception e) {
            LOG.error("[ServiceTree][getURL]serviceName: {} Exception: {}", serviceName, e);
        } finally {
            readLock.unlock();
        }
        // The service went away after its address was chosen.
        if (null == mapping) {
            throw new NoServiceAvailableException();
        }
        if (null == urlParam) {
            url = "Http://" + address.getProviderAddress() + mapping;
        } else {
            String replacedMap = replaceUrl(mapping, urlParam);
            url = "Http://" + address.getProviderAddress() + replacedMap;
        }
        LOG.debug("[ServiceTree][getURL]serviceName: {} URL: {}", serviceName, url);
        return url;
    }

    /**
     * Splits on '{' and, in each piece that holds a '}', takes the text before the first '}' as
     * the key and replaces "key}" with its value. Example: "/u/{id}/x" splits into "/u/" and
     * "id}/x"; with id=5 these join to "/u/5/x". With no value for a key, only the brace '{' is
     * lost: "/u/id}/x".
     */
    private static String replaceUrl(String mapping, Map<String, String> urlParam) {
        String retUrl = null;
        String[] pieces = mapping.split("\\{");
        String key = null;
        String value = null;
        for (String s : pieces) {
            if (-1 != s.indexOf('}')) {
                key = s.substring(0, s.indexOf('}'));
                value = urlParam.get(key);
                if (null == value) {
                    LOG.error("[ServiceTree][replaceUrl] No value to replace {}", key);
                } else {
                    s = s.replace(key + '}', value);
                }
            }
            // The first piece starts the result. A mapping made only of '{' characters splits into
            // no pieces, so null is returned.
            if (null == retUrl) {
                retUrl = s;
            } else {
                retUrl = retUrl + s;
            }
        }
        LOG.debug("[ServiceTree][replaceUrl] mapping of url is {}", retUrl);
        return retUrl;
    }

    
    /*
     * get the mapping of a service
     */
    public static String getMapping(String serviceName) {
        String mapping = null;
        try {
            readLock.lock();
            // For an unknown name, the NullPointerException is caught and logged, and null is
            // returned.
            mapping = serviceTree.get(serviceName).getServiceInfo().getMapping();
        } catch (Exception e) {
            LOG.error("[ServiceTree][getMapping]serviceName: {} Exception: {}", serviceName, e);
        } finally {
            readLock.unlock();
        }
        LOG.debug("[ServiceTree][getMapping] serviceName: {} Mapping: {}", serviceName, mapping);
        return mapping;
    }
    
    /**
     * get the http method of a service.
     */
    public static String getMethod(String serviceName) {
        String method = null;
        try {
            readLock.lock();
            // Same lookup as getMapping: an unknown name gives null, not an exception.
            method = serviceTree.get(serviceName).getServiceInfo().getMethod();
        } catch (Exception e) {
            LOG.error("[ServiceTree][getMethod] serviceName: {} Exception: {}", serviceName, e);
        } finally {
            readLock.unlock();
        }
        LOG.debug("[ServiceTree][getMethod] serviceName: {} Method:{}",serviceName, method);
        return method;
    }

    /**
     * Builds one URL per available address. No region or vgroup filter is applied, and region is
     * not used. An unknown service gives an empty list.
     */
    public static List<String> getAllURL(String serviceName, String region, Map<String, String> urlParam) {
        ServiceAddressInfo sai = null;
        String mapping = null;
        try {
            readLock.lock();
            sai = serviceTree.get(serviceName);
            // For an unknown name, sai stays null and the NullPointerException is caught, which
            // leads to the empty list.
            mapping = sai.getServiceInfo().getMapping();
        } catch (Exception e) {
            LOG.error("[ServiceTree][getAllURL]serviceName {}", serviceName, e);
        } finally {
            readLock.unlock();
        }
        // The address list is read after the lock is released.
        List<ServiceAddress> address = null == sai ? null : sai.getAvailableServiceAddressList();
        List<String> serviceURL = new ArrayList<String>();
        if (null != address) {
            for (ServiceAddress sa : address) {
                String url = "Http://" + sa.getProviderAddress();
                if (null != urlParam) {
                    url = url + replaceUrl(mapping, urlParam);
                } else {
                    url = url + mapping;
                }
                serviceURL.add(url);
            }
        }
        LOG.debug("[ServiceTree][getAllURL] serviceName :{} all url :{}", serviceName, JsonUtil.toString(serviceURL));
        return serviceURL;
    }
       
    /**
     * Steps: block forbidden or shielded services, keep addresses whose vgroups match, narrow
     * those to the requested region, optionally fall back, then let the named strategy pick. Every
     * path that ends with no address throws NoServiceAvailableException.
     */
    public static ServiceAddress getAvailableService(String serviceName,  String vgroups, String region,  int flag)
            throws ServiceForbidenException, NoServiceAvailableException {
        ServiceAddress address = null;
        LoadBalance lb = null;
        try {
            readLock.lock();
            ServiceAddressInfo service = serviceTree.get(serviceName);
            if (null != service) {
                int ableFlag = service.getServiceInfo().getAbleFlag();
                // A forbidden or shielded service is blocked, and ServiceForbidenException is
                // thrown before any address is chosen.
                if (TSGProperties.SERVICE_FORBIDEN == ableFlag || TSGProperties.SERVICE_ShHIELDED == ableFlag) {
                    throw new ServiceForbidenException();
                }
                else{
                    // A temporary holder with only the filtered addresses, so the balancer picks
                    // from them without touching the stored entry.
                    ServiceAddressInfo sai = new ServiceAddressInfo();
                    List<ServiceAddress> addressList = service.getAvailableServiceAddressList();                   
                    List<ServiceAddress> addressListAfterVgroupFilter = new ArrayList<ServiceAddress>();
                    if (null != addressList) {
                        for (ServiceAddress sa : addressList) {
                            if (ifVgroupContains(sa, vgroups)) {
                                addressListAfterVgroupFilter.add(sa);
                            }
                        }                      
                    }
                    List<ServiceAddress> list = new ArrayList<ServiceAddress>();
                    if (null != addressListAfterVgroupFilter) {
                        for (ServiceAddress sa : addressListAfterVgroupFilter) {
                            // A null request region equals no address region, so only the fallback
                            // below can supply addresses.
                            if (sa.getRegion().equals(region)) {
                                list.add(sa);
                            }
                        }
                        // Example: vgroup matches in regions "r1" and "r2" and a request for "r3".
                        // With flag 0 both addresses are used. With any other flag the empty list
                        // goes to the balancer.
                        if (0 == list.size() && (0 == flag)) {
                            list = addressListAfterVgroupFilter;
                        }
                        
                        sai.setServiceAddressList(list);
                        sai.setServiceInfo(service.getServiceInfo());
                        // Only "random", "round" and "weight" are recognised, matched
                        // case-sensitively. With any other name lb stays null, and the
                        // NullPointerException from the next call reaches the caller, because this
                        // try has only a finally.
                        String lbs = service.getServiceInfo().getLoadBalanceStrategy();
                        if (lbs.equals("random")) {
                            lb = new RandomLoad();
                        } else if (lbs.equals("round")) {
                            lb = new RoundLoad();
                        } else if (lbs.equals("weight")) {
                            lb = new Weight();
                        }
                        address = lb.getServiceAddress(sai);
                    }                  
                }
            }
            else {
                // An unknown name is subscribed through the client so that later updates can add
                // it. This call still ends in NoServiceAvailableException, because address stays
                // null.
                LOG.error("[ServiceTree][getAvailableService] No Service Named:{}, going to subscribe it", serviceName);
                List<String> consumeList = new ArrayList<String>();
                consumeList.add(serviceName);
                tspCommonClientRef.subscribe(consumeList);
            }
        } finally {
            readLock.unlock();
        }
        
        LOG.debug("[ServiceTree][getAvailableService][Region]:ServiceName: {}, Address: {}", serviceName, JsonUtil.toString(address));
        
        if(address==null)
        {
            throw new NoServiceAvailableException();
        }
        
        return address;
        
    }

    /**
     * Called by the update methods while they hold the write lock. It overwrites
     * ServiceTreeInfo.txt in the client's directory with the whole snapshot as JSON.
     */
    private static void saveServiceTreeInfo() {
        String dir = TSPCommonClient.getDir();
        String fileName = "ServiceTreeInfo.txt";
        // The region check comes first and sits outside the try, so a null region throws here. A
        // region of "Unknown" or an empty tree skips the write.
        if (sti.getRegion().equals("Unknown") ||  null == sti.getServiceTree() || 0 == sti.getServiceTree().size()) {
            return;
        }
        FileWriter fw = null;
        try {
            File file = new File(dir);
            if (!file.exists() && !file.isDirectory()) {
                // A failure here is only logged; the FileWriter below then fails, and that is
                // caught and logged.
                boolean success = file.mkdirs();
                if (success) {
                    LOG.debug("[ServiceTree][saveServiceTreeInfo] create dir successdir is {}",dir);
                } else {
                    LOG.debug("[ServiceTree][saveServiceTreeInfo] create dir fail,dir is {}",dir);
                }
            }
            String fullPath = dir + File.separator + fileName;
            // If the write fails, the writer is closed in finally.
            fw = new FileWriter(fullPath);
            fw.write(JsonUtil.toString(sti));
            fw.close();
            LOG.debug("[ServiceTree][saveServiceTreeInfo] save the serviceTree{},  {}",fullPath, JsonUtil.toString(sti));
        } catch (Exception e) {
            LOG.error("[ServiceTree][saveServiceTreeInfo]",e);
        } finally {
            if (null != fw) {
                try {
                    fw.close();
                } catch (Exception e) {
                    LOG.error("[ServiceTree][saveServiceTreeInfo]",e);
                }
            }
        }
    }

    /**
     * Returns true when no vgroups are required. Otherwise it returns true only if at least one
     * required group equals one of the address's groups; an address with no groups fails. Example:
     * required "a@b" and address "b" match.
     */
    private static boolean ifVgroupContains(ServiceAddress serviceAddress, String vgroups) {
        boolean ret = true;
        List<String> vgroupRequire = new ArrayList<String>();
        List<String> vgroupService = new ArrayList<String>();
        if (null == vgroups || vgroups.isEmpty()) {
            ret =  true;
        }
        else{
            // String.split treats TSP_VGROUP_SEPARATOR as a regular expression and drops trailing
            // empty strings.
            String[] vgroupRequireString = vgroups.split(TSGProperties.TSP_VGROUP_SEPARATOR);
            if (vgroupRequireString != null && vgroupRequireString.length > 0) {
                for (int index = 0; index < vgroupRequireString.length; index++) {
                    vgroupRequire.add(vgroupRequireString[index]);
                }
            }
            
            if (null != serviceAddress.getVgroups() && !serviceAddress.getVgroups().isEmpty()) {
                String[] vgroupServiceString = serviceAddress.getVgroups().split(TSGProperties.TSP_VGROUP_SEPARATOR);
                if (vgroupServiceString != null && vgroupServiceString.length > 0) {
                    for (int index = 0; index < vgroupServiceString.length; index++) {
                        vgroupService.add(vgroupServiceString[index]);
                    }
                }
            }
            // The list can be empty only if vgroups is made of nothing but separators; such a
            // request matches every address.
            if (vgroupRequire.isEmpty()) {
                ret = true;
            } else {
                if (vgroupService.isEmpty()) {
                    ret =  false;
                } else {
                    // Exact, case-sensitive comparison; the first equal pair returns true without
                    // checking the rest.
                    for (String require : vgroupRequire) {
                        for (String serviceVgroup : vgroupService) {
                            if (require.equals(serviceVgroup)) {
                                return true;
                            }
                        }
                    }
                    ret =  false;
                }
            }
        } 
        return ret;
    }    
}
