/*
 * Keeps one client's link to a registry: it connects, answers connection events, publishes or
 * subscribes services, and sends REST calls to named services. start connects through the
 * connector. onConnectionCreated records the addresses and session id. onConnectionOpened
 * registers the provider's services, scanning Spring controllers first if configured, then sends
 * the client info and asks for the region. Region, vgroups, session id, connection and the message
 * processor are static, so every instance shares them, and each outgoing RequestParam takes the
 * current region and vgroups. stop clears the connector before disconnecting, so the close event
 * that follows does not reconnect.
 */
package com.veltezo.operation.platform.tsg.client.proxy.tsg;

import com.veltezo.operation.platform.tsg.base.core.utils.JsonUtil;
import com.veltezo.operation.platform.tsg.base.filter.FrameWorkFilter;
import com.veltezo.operation.platform.tsg.base.rest.RestException;
import com.veltezo.operation.platform.tsg.client.annotation.TSPServiceInfo;
import com.veltezo.operation.platform.tsg.client.caller.Caller;
import com.veltezo.operation.platform.tsg.client.caller.rest.RequestParam;
import com.veltezo.operation.platform.tsg.client.caller.rest.ResponseResult;
import com.veltezo.operation.platform.tsg.client.caller.rest.RestCaller;
import com.veltezo.operation.platform.tsg.client.common.AddressAnalyser;
import com.veltezo.operation.platform.tsg.client.common.AppContext;
import com.veltezo.operation.platform.tsg.client.common.SessionId;
import com.veltezo.operation.platform.tsg.client.config.ClientInfo;
import com.veltezo.operation.platform.tsg.client.config.ConsumerConfig;
import com.veltezo.operation.platform.tsg.client.config.ProviderConfig;
import com.veltezo.operation.platform.tsg.client.config.RegisterConfig;
import com.veltezo.operation.platform.tsg.client.config.ServiceConfig;
import com.veltezo.operation.platform.tsg.client.connector.Connection;
import com.veltezo.operation.platform.tsg.client.connector.ConnectorService;
import com.veltezo.operation.platform.tsg.client.connector.mina.MinaConnector;
import com.veltezo.operation.platform.tsg.client.exception.NoServiceAvailableException;
import com.veltezo.operation.platform.tsg.client.exception.ServiceForbidenException;
import com.veltezo.operation.platform.tsg.client.message.MessageProcess;
import com.veltezo.operation.platform.tsg.client.message.MessageSender;
import com.veltezo.operation.platform.tsg.client.proxy.CommonClient;
import com.veltezo.operation.platform.tsg.client.registry.Registry;
import com.veltezo.operation.platform.tsg.client.registry.support.AnalyseAddressException;
import com.veltezo.operation.platform.tsg.client.registry.support.RegistryAddress;
import com.veltezo.operation.platform.tsg.client.registry.tsg.TSGCommonRegistry;
import com.veltezo.operation.platform.tsg.client.service.ServiceTree;
import com.veltezo.operation.platform.tsg.common.MessageHead;
import com.veltezo.operation.platform.tsg.common.TSGProperties;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

public class TSPCommonClient implements CommonClient
{
	/**
	 * Logger
	 */
	private final static Logger LOG = LoggerFactory.getLogger(TSPCommonClient.class);
	/**
	 * Static and shared by all instances; onMessageRecive passes every decoded message to it.
	 */
	private static MessageProcess msgProcess = new MessageProcess();
	/**
	 * Guards the ServiceTree region refresh done by setRegion and setVgroups; only the write lock
	 * is used here.
	 */
	private final static ReadWriteLock rwl = new ReentrantReadWriteLock();
	private static final Lock writeLock = rwl.writeLock();
	
	/**
	 * Built in start from registerConfig; it only supplies the registry address for the connector.
	 */
	private Registry registry;
	private int connectTimeout = TSGProperties.DEFAULT_TIMEOUT;
	private int socketTimeout = TSGProperties.DEFAULT_TIMEOUT;
	/**
	 * Static and only read or written through getDir and setDir here.
	 */
	private static String dir = "./ServiceTreeInfo";
	private ConsumerConfig consumerConfig;
	private ProviderConfig providerConfig;
	private RegisterConfig registerConfig;
	/**
	 * "Unknown" marks that no region has been accepted yet; setRegion and onConnectionIdle both
	 * test for this exact string.
	 */
	private static String region = "Unknown";
	private static String vgroups = null;
	private static String sessionId = null;
	private Caller caller = new RestCaller();
	private ConnectorService connector;
	private ClientInfo clientInfo = new ClientInfo();
	private static Connection connection;
	private TSPCommonClientListener listener;
	private int clientMode = TSGProperties.TSPCLIENT_STARTMODE_COMM;
	/**
	 * Set only by onMessageRecive in unit-test mode; start polls it to wait for the first
	 * processed reply.
	 */
	private boolean clientRunningLock = false;
	/**
	 * Passed unchanged to the MinaConnector built in start, so changing it only has effect before
	 * start runs.
	 */
	private long connectAwaitTimeout = 30L;
	private int servicePort = 8080;
	
	public TSPCommonClientListener getListener() {
		return listener;
	}

	public void setListener(TSPCommonClientListener listener) {
		this.listener = listener;
	}

	public int getServicePort() {
		return servicePort;
	}

	/**
	 * Also writes the global TSGProperties.SERVICE_PORT, which onConnectionCreated uses for the
	 * session id and onConnectionOpened uses for the service address, so set it before the
	 * connection is created.
	 */
	public void setServicePort(int servicePort) {
		this.servicePort = servicePort;
		TSGProperties.SERVICE_PORT = servicePort;
	}

	public static String getDir() {
		return dir;
	}

	public static void setDir(String dir) {
		TSPCommonClient.dir = dir;
	}

	/**
	 * Pushes the value into the current caller at once; a caller set later through setCaller does
	 * not receive it.
	 */
	public void setConnectTimeout(int connectTimeout)
	{
		this.connectTimeout = connectTimeout;
		caller.setConnectTimeout(this.connectTimeout);
	}

	public void setSocketTimeout(int socketTimeout)
	{
		this.socketTimeout = socketTimeout;
		caller.setSocketTimeout(this.socketTimeout);
	}


	public void setConsumerConfig(ConsumerConfig consumerConfig)
	{
		this.consumerConfig = consumerConfig;
	}


	public ConsumerConfig getConsumerConfig()
	{
		return consumerConfig;
	}


	public ProviderConfig getProviderConfig()
	{
		return providerConfig;
	}


	public void setProviderConfig(ProviderConfig providerConfig)
	{
		this.providerConfig = providerConfig;
	}


	public RegisterConfig getRegisterConfig()
	{
		return registerConfig;
	}


	public void setRegisterConfig(RegisterConfig registerConfig)
	{
		this.registerConfig = registerConfig;
	}


	public Caller getCaller()
	{
		return caller;
	}


	public void setCaller(Caller caller)
	{
		this.caller = caller;
	}

	public static Connection getConnection()
	{
		return connection;
	}
	

	/**
	 * Accepts a region only once: after the first value replaces "Unknown", later calls are
	 * ignored and leave the region unchanged.
	 */
	public static void setRegion(String reg) 
	{
		// Checked before the lock is taken, so the check and the write are not one atomic step.
		if(region.equals("Unknown"))
		{
			try
			{
				writeLock.lock();
				region = reg;
				//刷新服务树，将此时之前注册的注册到服务树中去
				ServiceTree.updateRegion(region);
			}
			catch (Exception e)
			{
				LOG.error("[TSGCommonClient][setRegion]",e);
			}
			finally
			{
				writeLock.unlock();
			}
			LOG.info("[TSGCommonClient][setRegion] region is {}",region);
			
		}
	}


	public static String getRegion() 
	{
		return region;
	}


	public static String getSessionId()
	{
		return sessionId;
	}
	

	public static void setSessionId(String sessionId)
	{
		TSPCommonClient.sessionId = sessionId;
	}

	public int getClientMode()
	{
		return clientMode;
	}

	public void setClientMode(int clientMode)
	{
		this.clientMode = clientMode;
	}

	public static String getVgroups() {
		return vgroups;
	}

	/**
	 * Unlike setRegion, this applies every call and refreshes the service tree each time, using
	 * the region currently held.
	 */
	public static void setVgroups(String vgroups) {
		TSPCommonClient.vgroups = vgroups;
		/*
		 * 当VGROUP发生变化时需要刷新本地的服务树
		 */
		try
		{
			writeLock.lock();
			ServiceTree.updateRegion(region);
		}
		catch (Exception e)
		{
			LOG.error("[TSGCommonClient][setVgroups]",e);
		}
		finally{
			writeLock.unlock();
		}
		LOG.info("[TSGCommonClient][setVgroups] vgroup is {}",vgroups);
	}


	/**
	 * Runs after Spring injection; exceptions are logged, not thrown, so a failed connect does not
	 * stop the application context.
	 */
	@PostConstruct
	public void start() throws AnalyseAddressException
	{
		
		LOG.info("[TSGCommonClient][start] starting...");		
		try 
		{
			//注册服务树基本引用类
			ServiceTree.setTspCommonClientRef(this);
			
			//连接注册中心，在单元测试模式下等待服务端的回应
			if(null != registerConfig)
			{
				// Only created when a registerConfig was injected; without it the client never
				// connects and the call methods use whatever caller is set.
				registry = new TSGCommonRegistry(registerConfig);
				RegistryAddress registerAddress = registry.getRegistryAddress();
				connector = new MinaConnector(this, registerAddress , connectAwaitTimeout );
				connector.connect();
				// Unit-test mode blocks here until onMessageRecive sets clientRunningLock after a
				// processed message, or until the wait runs out.
				if(clientRunningLock == false && clientMode == TSGProperties.TSPCLIENT_STARTMODE_UNITTEST)
				{
					// 60 ticks of 100 ms each, so the wait lasts about 6 seconds at most before
					// start returns.
					int waitClick = 60;
					while(clientRunningLock == false)
					{
						try
						{
							waitClick--;
							Thread.sleep(100);
						}
						catch(Exception e)
						{
							LOG.error("[TSGCommonClient][start] wait",e);
						}
						finally
						{
							// Checked in finally so the countdown ends the wait even when a sleep
							// is interrupted.
							if(waitClick <= 0)
							{
								return;
							}
						}
					}
				}
			}
			else
			{
				LOG.info("[TSGCommonClient][start] registerConfig == null");
			}
		} catch (Exception ex) {
			LOG.error("[TSGCommonClient][Start]", ex);
		}
	}


	/**
	 * connection is static, so stopping any instance clears the connection all instances share.
	 */
	public void stop()
	{
		if(null != connector)
		{
			// Dropped before disconnecting: the close event that follows must find no connector.
			ConnectorService closing = connector;
			connector = null;
			closing.disConnect();
		}
		caller = null;
		connection = null;
	}


	private void scan()
	{
		LOG.info("[TSGCommonClient][scan] Enter");
		List<ServiceConfig> list = new ArrayList<ServiceConfig>();
		ApplicationContext ct = null;
		// Polls every 50 ms with no limit until the Spring context is available; an interrupt is
		// ignored and polling continues.
		while (null == ct) 
		{
			ct = AppContext.getApplicationContext();
			try 
			{
				Thread.sleep(50);
			} 
			catch (InterruptedException e)
			{
			}
		}
		// Only beans annotated @Controller are scanned; other beans are not published.
		Map<String, Object> map = ct.getBeansWithAnnotation(Controller.class);
		Collection<Object> c = map.values();
		for (Object ob : c)
		{
			getTSPServiceInfoAnnotation(ob.getClass(), list);
		}
		// Requires providerConfig to be non-null, which onConnectionOpened checks before calling
		// scan.
		providerConfig.setProvideService(list);
	}

	private void getTSPServiceInfoAnnotation(Class<?> cls, List<ServiceConfig> list)
	{
		if (null == cls || null == list) {
			return;
		}
		// Only logs the class when its name contains that text; it does not change what is
		// collected.
		if(cls.toString().indexOf("PassResourceAPI") != -1)
		{
			LOG.info("[TSGCommonClient][getTSPServiceInfoAnnotation]obj 1 {}",cls);
		}
		
		Method[] method = cls.getDeclaredMethods();
		// The class-level mapping, if present, is used as the prefix for every method mapping.
		RequestMapping rc = cls.getAnnotation(RequestMapping.class);
		for (Method m : method) {
			ServiceConfig sc = new ServiceConfig();
			RequestMapping rm = m.getAnnotation(RequestMapping.class);
			// Methods whose @RequestMapping has no value are skipped entirely.
			if (null != rm && rm.value().length != 0) {
				RequestMethod[] requestMethod = rm.method();
				if (null != requestMethod && requestMethod.length > 0) {
					// Only the first declared HTTP method is recorded; with none declared it
					// defaults to GET.
					sc.setMethod(rm.method()[0].toString());
				} else {
					sc.setMethod("GET");
				}
				String requestmapping =null;
				String[] mapping = rm.value();
				// Uses only the first path of each annotation; any extra paths in value() are
				// ignored.
				if(null != rc && rc.value().length>0 &&  null != rc.value()[0])
				{
					requestmapping = rc.value()[0];
				}
				if(null != requestmapping )
				{
					// Example: class "api/" and method "users" give "/api" + "/users" =
					// "/api/users".
					requestmapping = formatMapping(requestmapping) + formatMapping(mapping[0]);
				}
				else
				{
					requestmapping = formatMapping(mapping[0]);
				}
				sc.setMapping(requestmapping);
				sc.setReturnValue(m.getReturnType().getName());
				Class<?>[] type = m.getParameterTypes();
				String paramTypes = null;
				// Parameter type names are joined with '#'; for (String, int) this gives
				// "java.lang.String#int".
				for (Class<?> tp : type) {
					if (null == paramTypes)
					{
						paramTypes = tp.getName()+"#";
					}else
					{
						paramTypes = paramTypes + tp.getName() + "#";
					}
				}
				
				// Removes the trailing '#'; a method with no parameters keeps a null param string.
				if (null != paramTypes) {
					paramTypes = paramTypes.substring(0, paramTypes.length() - 1);
				}
				sc.setParam(paramTypes);

				TSPServiceInfo tsp = m.getAnnotation(TSPServiceInfo.class);
				// Read on every method, so providerConfig must be set before scanning.
				List<String> labelExcludeList = this.providerConfig.getLabelExcludeList();
				if (null != tsp) {
					sc.setDescription(tsp.description());
					String tspName = tsp.name().trim();
					if (!tspName.isEmpty()) {

						// isDuplicate returns true when the name is not yet in the list, so this
						// branch handles a new name; a repeated name goes to the error log below.
						if (isDuplicate(tspName, list)) {
							
						    // A new name whose label is in the exclude list is dropped with a
						    // warning instead of being added.
						    if( labelExcludeList != null && labelExcludeList.contains(tsp.label()) ){
                                //该服务属于需要排除的， 跳过。
						        LOG.warn("[TSGCommonClient][getTSPServiceInfoAnnotation][ServiceName has exclude label] ServiceName:{}, label:{}",tspName,tsp.label() );
						        sc = null;
                            }
						    else{
	                              sc.setName(tspName);
	                              list.add(sc);
                            }

						} else {
							LOG.error(
									"[TSGCommonClient][getTSPServiceInfoAnnotation][Duplicate] Name:{} ",
									tsp.name());
						}
					}
					else{
						LOG.warn(
								"[TSGCommonClient][getTSPServiceInfoAnnotation][ NO ServiceName] Mapping:{}",
								sc.getMapping());
						sc = null;
						
					}
					
				}
				else
				{
					LOG.warn(
							"[TSGCommonClient][getTSPServiceInfoAnnotation][No TSPServiceInfo Annocation] Mapping:{}",
							sc.getMapping());
					sc = null;					
				}
			}
		}

        // Walks up the superclass chain until Object. Subclass methods are scanned first, so a
        // name already taken there wins over the same name in a superclass. For an interface the
        // superclass is null, and the null guard ends the walk.
        Class<?> father = cls.getSuperclass();
        if (father != Object.class) {
            try {
                getTSPServiceInfoAnnotation(father, list);
                father = null;
            } catch (Exception e) {
                LOG.error("[TSGCommonClient][getTSPServiceInfoAnnotation]newInstance error {}", e);
            }
        }

	}
	
	/**
	 * Ensures a leading slash and removes one trailing slash: "users/" becomes "/users", and "/"
	 * becomes an empty string.
	 */
	private String formatMapping(String mapping)
	{
		mapping = mapping.startsWith("/")? mapping:"/".concat(mapping);
		return mapping.endsWith("/")? mapping.substring(0, mapping.length()-1): mapping;
	}

	/**
	 * Returns true only when no ServiceConfig in the list already carries this name; an empty list
	 * gives true.
	 */
	private boolean isDuplicate(String name, List<ServiceConfig> list) {
		for (ServiceConfig sc : list) {
			if (sc.getName().equals(name)) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Listener hooks run before and after native processing; their exceptions are logged so a
	 * failing listener cannot stop processing.
	 */
	@Override
	public void onMessageRecive(Connection connection, Object message)
	{
		LOG.debug("[TSGCommonClient][onMessageRecive]enter onMessageRecive");
		// The raw message is converted to a MessageHead once, and the same object goes to both
		// hooks and the processor.
		MessageHead msg = JsonUtil.toBean(message,MessageHead.class);
		if(this.listener != null)
		{
			try
			{
				listener.onMessageReciveBeforeNativeHandle(connection, msg);
			}
			catch(Exception e)
			{
				LOG.error("[TSGCommonClient][onMessageRecive][onMessageReciveBeforeNativeHandle]",e);
			}	
		}
		// A true result in unit-test mode releases the wait loop in start.
		boolean ret = TSPCommonClient.msgProcess.processReceived(msg);
		if(ret && clientMode == TSGProperties.TSPCLIENT_STARTMODE_UNITTEST)
		{
			clientRunningLock = true;
		}
		if(this.listener != null)
		{
			try
			{
				listener.onMessageReciveAfterNativeHandle(connection, msg);
			}
			catch(Exception e)
			{
				LOG.error("[TSGCommonClient][onMessageRecive][onMessageReciveAfterNativeHandle]",e);
			}
			
		}
	}


	/**
	 * Records the shared connection and the local and remote addresses in global TSGProperties for
	 * later use by senders and onConnectionOpened.
	 */
	@Override
	public void onConnectionCreated(Connection connection)
	{
		LOG.debug("[TSGCommonClient][onConnectionCreated]enter onConnectionCreated");
		// Static, so a new connection replaces the one every instance sees.
		TSPCommonClient.connection = connection;
		TSGProperties.SENDER_ADDRESS = connection.getLocalAddress().toString();
		String ip = AddressAnalyser.getIPFromAddress(TSGProperties.SENDER_ADDRESS);
		TSGProperties.LOCAL_IP = ip;
		TSGProperties.RECEIVER_ADDRESS = connection.getRemoteAddress().toString();
		// The session id is generated only once, from the local IP and service port; reconnects
		// keep the first value unless setSessionId changes it.
		if(sessionId == null)
		{
			sessionId = new SessionId(ip,TSGProperties.SERVICE_PORT).toString();
			LOG.info("[TSGCommonClient][onConnectionCreated]client sessionId is init to: {}",sessionId);
		}
		
	}


	/**
	 * Runs on each open, including reconnects, so services are registered and subscriptions sent
	 * again for every new connection.
	 */
	@Override
	public void onConnectionOpened(Connection connection) 
	{
		LOG.info("[TSGCommonClient][onConnectionOpened]enter onConnectionOpened:{}",connection.getRemoteAddress());
		TSPCommonClient.connection = connection;
		try {
			if (null != providerConfig) {
				clientInfo.setSubSystem(this.providerConfig.getSubSystem());
				// Scanning happens before regist so that the scanned services are included in the
				// registration.
				if (providerConfig.getIsScan()) {
					scan();
				}
				// Registration and subscription go out before the client info is sent; an
				// exception at any step is logged and skips the steps after it.
				MessageSender.regist(this.providerConfig);
			}
			if (null != consumerConfig) 
			{
				MessageSender.subscribe(consumerConfig);
			}
			clientInfo.setLanguage(TSGProperties.LANGUAGE);
			clientInfo.setVersion(TSGProperties.Version);
			clientInfo.setModule(FrameWorkFilter.getApplicationName());
			// Built from the LOCAL_IP set in onConnectionCreated and the configured port, e.g.
			// LOCAL_IP with port 8080 gives "LOCAL_IP:8080".
			String serviceAddress = TSGProperties.LOCAL_IP+":"+TSGProperties.SERVICE_PORT;
			clientInfo.setServiceAddress(serviceAddress);
			// The region reply is expected to arrive later through onMessageRecive;
			// onConnectionIdle repeats this query until the region is known.
			MessageSender.queryRegionAndSendClientInfo(clientInfo);
		} catch (Exception ex) {
			LOG.error("[TSGCommonClient][onConnectionOpened]", ex);
		}
		
	}


	/**
	 * Reconnects whenever a connector is still held; stop clears the connector first, so a
	 * deliberate stop does not reconnect.
	 */
	@Override
	public void onConnectionClosed(Connection connection)
	{
		LOG.info("[TSGCommonClient][onConnectionClosed] Connection Closed");
		TSPCommonClient.connection = null;
		if(null != connector)
		{
			connector.connect();
			LOG.info("[TSGCommonClient][onConnectionClosed] Connection Closed & ReConnecting...");	
		}
		
	}


	/**
	 * Retries the region query on each idle event until setRegion has replaced "Unknown".
	 */
	@Override
	public void onConnectionIdle(Connection connection)
	{
		LOG.debug("[TSGCommonClient][onConnectionIdle] Connection Idle");
		if(region.equals("Unknown"))
		{
			MessageSender.queryRegionAndSendClientInfo(clientInfo);
		}
	}


	@Override
	public void onMessageSent(Connection connection, Object message)
	{
		LOG.debug("[TSGCommonClient][onMessageSent] Message sended");		
	}


	@Override
	public void onExceptionCaught(Connection connection, Throwable cause)
	{
		LOG.error("[TSGCommonClient][onExceptionCaught] Exception Caught",cause);		
	}


	/**
	 * Each call overload builds a RequestParam through buildRequestParam and returns only the
	 * return string; the ones without log flags turn both request and response logging on.
	 */
	@Override
	public String call(String serviceName, String data)
			throws NoServiceAvailableException, ServiceForbidenException, RestException 
	{
		RequestParam request = buildRequestParam(serviceName, data, null,null,null,null,true, true);
		return caller.call(request).getReturnStr();
	}


	@Override
	public String call(String serviceName, String data, String method)
			throws NoServiceAvailableException, ServiceForbidenException,
			RestException
	{
		RequestParam request = buildRequestParam(serviceName, data, method,null,null,null,true, true);
        return caller.call(request).getReturnStr();
	}


	@Override
	public String call(String serviceName, String data, String method, boolean requestLog, boolean responseLog) throws NoServiceAvailableException,
			ServiceForbidenException, RestException
	{
		RequestParam request = buildRequestParam(serviceName, data, method,null,null,null,requestLog, responseLog);
        return caller.call(request).getReturnStr();
	}


	@Override
	public String call(String serviceName, String data, String method,
			String wantRegion) throws NoServiceAvailableException,
			ServiceForbidenException, RestException
	{
		RequestParam request = buildRequestParam(serviceName, data, method,null,null,wantRegion,true, true);
        return caller.call(request).getReturnStr();
	}


	@Override
	public String call(String serviceName, String data, String method,
			boolean requestLog, boolean responseLog, String wantRegion) throws NoServiceAvailableException,
			ServiceForbidenException, RestException 
	{
		RequestParam request = buildRequestParam(serviceName, data, method,null,null,wantRegion,requestLog, responseLog);
        return caller.call(request).getReturnStr();
	}

	
    @Override
    public  String call(String serviceName,String data,String method,Map<String,String> urlParam )
    		throws RestException, NoServiceAvailableException, ServiceForbidenException
	{
		RequestParam request = buildRequestParam(serviceName, data, method,urlParam,null,null,true, true);
        return caller.call(request).getReturnStr();
	}
	
	@Override
	public  String call(String serviceName,String data,String method,Map<String,String> urlParam,  boolean requestLog, boolean responseLog)
			throws RestException, NoServiceAvailableException, ServiceForbidenException
	{
		RequestParam request = buildRequestParam(serviceName, data, method,urlParam,null,null,requestLog, responseLog);
        return caller.call(request).getReturnStr();
	}
	
    @Override
    public  String call(String serviceName,String data,String method,Map<String,String> urlParam,String wantRegion, boolean requestLog, boolean responseLog)
			throws RestException, NoServiceAvailableException, ServiceForbidenException
	{
    	RequestParam request = buildRequestParam(serviceName, data, method,urlParam,null,wantRegion,requestLog, responseLog);
        return caller.call(request).getReturnStr();
	}	
    
	/**
	 * Fills in region and vgroups for a prebuilt request but keeps its other fields, and returns
	 * the full ResponseResult rather than just the string.
	 */
	@Override
	public ResponseResult responseCaller(RequestParam request) throws RestException, NoServiceAvailableException, ServiceForbidenException 
    {
		// A request without a region uses the client region with flag 0; an explicit region keeps
		// its value with flag 1.
		if (null == request.getRegion()) 
        {
        	request.setRegion(region);
        	request.setRegionFlag(0);
        }
        else
        {
        	request.setRegionFlag(1);
        }
        request.setVgroups(vgroups);
		return caller.call(request);
	}
	
	/**
	 * Every overload passes a null request header, so headers are never set through these calls.
	 */
	private RequestParam buildRequestParam(String serviceName, String data, String method, Map<String,String> urlParam,
			Map<String, String> requestHeader, String wantRegion, boolean requestLog,boolean responseLog) 
	{
		RequestParam request = new RequestParam();
		request.setServiceName(serviceName);
		request.setData(data);
		request.setMethod(method);
		request.setUrlParam(urlParam);
		request.setHeader(requestHeader);
		// Flag 0 marks the client's own region; flag 1 marks a region chosen by the caller.
		// Example: wantRegion null with region "Unknown" sends "Unknown" with flag 0.
		if (null == wantRegion) 
        {
			request.setRegion(region);
        	request.setRegionFlag(0);
        }
        else
        {
        	request.setRegion(wantRegion);
        	request.setRegionFlag(1);
        }
		request.setVgroups(vgroups);
		request.setRequestLog(requestLog);
		request.setResponseLog(responseLog);
		return request;
	}


	public long getConnectAwaitTimeout() {
		return connectAwaitTimeout;
	}


	public void setConnectAwaitTimeout(long connectAwaitTimeout) {
		this.connectAwaitTimeout = connectAwaitTimeout;
	}

	/**
	 * Adds only names not subscribed yet and sends a subscribe message for just those. Example:
	 * current [A] and input [A, B, B, ""] keep B once, drop the empty name, store [A, B] and send
	 * [B].
	 */
	@Override
	public void subscribe(List<String> serviceNameList) {
		if(serviceNameList != null && !serviceNameList.isEmpty()){
			// The set removes repeats and the check skips null and empty names before comparing
			// with the current list.
			Set<String> serviceUnique = new HashSet<String>();
			for(String sn : serviceNameList){
				if(sn != null && !sn.isEmpty()){
					serviceUnique.add(sn);
				}
			}
			// A consumer config is created when none was injected, so later onConnectionOpened
			// calls also subscribe these names.
			if(this.consumerConfig == null){
				this.consumerConfig = new ConsumerConfig();
			}
			List<String> currentConsumeList = this.consumerConfig.getRefferenceService();
			List<String> newAddedConsumeList = null;
			// The existing list is extended in place and set back on the config.
			if(currentConsumeList != null) {
				newAddedConsumeList = new ArrayList<String>();
				for(String sn : serviceUnique){
					if(!currentConsumeList.contains(sn)){
						newAddedConsumeList.add(sn);
					}else {
						LOG.info("[TSGCommonClient][subscribe] service:{} already subscribed!", sn);
					}
				}
				currentConsumeList.addAll( newAddedConsumeList );
				this.consumerConfig.setRefferenceService(currentConsumeList);
			}else {
				newAddedConsumeList = new ArrayList<String>(serviceUnique);
				this.consumerConfig.setRefferenceService(newAddedConsumeList);
			}

			// When every name was already subscribed, nothing is sent.
			if(newAddedConsumeList.isEmpty()) {
				LOG.info("[TSGCommonClient][subscribe] validSnList is empty.");
				return;
			}
			// A separate config holding only the new names keeps already subscribed services from
			// being sent again.
			ConsumerConfig newConsumerConfig = new ConsumerConfig();
			newConsumerConfig.setRefferenceService(newAddedConsumeList);
			MessageSender.subscribe(newConsumerConfig );
		}else {
			LOG.info("[TSGCommonClient][subscribe] serviceNameList is null or empty.");
		}

	}
}
