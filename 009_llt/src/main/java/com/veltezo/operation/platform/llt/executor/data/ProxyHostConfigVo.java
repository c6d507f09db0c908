/*
 * Holds a list of hosts; the list is null, not empty, until it is set.
 */
package com.veltezo.operation.platform.llt.executor.data;

import com.veltezo.operation.platform.llt.base.HostVo;

import java.util.List;

public class ProxyHostConfigVo {
	
	private List<HostVo> hosts;

	public List<HostVo> getHosts() {
		return hosts;
	}

	public void setHosts(List<HostVo> hosts) {
		this.hosts = hosts;
	}

	
}
