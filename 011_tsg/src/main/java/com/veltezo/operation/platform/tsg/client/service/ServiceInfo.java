/*
 * Plain data holder describing one registered service. It is read and written only through getters
 * and setters, and none of them validate, so any field may be null or 0.
 */
package com.veltezo.operation.platform.tsg.client.service;

public class ServiceInfo {
    
    private String name;
    
    private String subSystem;
    
    private String maintainer;
    
    /**
     * ProviderServiceTree.getMapping returns this string for a service name.
     */
    private String mapping;
    
    /**
     * Starts as "random" until a strategy is set. Setting null replaces it.
     */
    private String loadBalanceStrategy = "random";
    
    private String param;
    
    private String returnValue;
    
    private String method;
    
    /**
     * Plain int with no range check, 0 until set.
     */
    private int ableFlag;
    
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMaintainer() {
        return maintainer;
    }

    public void setMaintainer(String maintainer) {
        this.maintainer = maintainer;
    }

    public void setName( String name ){
        this.name = name;
    }
    
    public String getName(){
        return this.name;
    }
    
    public void setSubSystem( String subsystem ){
        this.subSystem = subsystem;
    }
    
    public String getSubSystem(){
        return this.subSystem;
    }
    
    public void setMapping( String map ){
        this.mapping = map;
    }
    
    public String getMapping(){
        return this.mapping;
    }
    
    public void setLoadBalanceStrategy( String lbs ){
        this.loadBalanceStrategy = lbs;
    }
    
    public String getLoadBalanceStrategy(){
        return this.loadBalanceStrategy;
    }
    
    public void setParam( String pa ){
        this.param = pa;
    }
    
    public String getParam(){
        return this.param;
    }
    
    public void setReturnValue( String retval ){
        this.returnValue = retval;
    }
    
    public String getReturnValue(){
        return this.returnValue;
    }
    
    public void setMethod( String method ){
        this.method = method;
    }
    
    public String getMethod(){
        return this.method;
    }
    
    public void setAbleFlag( int able ){
        this.ableFlag = able;
    }
    
    public int getAbleFlag(){
        return this.ableFlag;
    }
}
