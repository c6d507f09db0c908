/*
 * Splits address strings of the form IP:PORT, optionally preceded by a prefix that ends in a
 * slash, into the IP and the port. On a mismatch it logs an error and returns null or 0. The
 * format method joins both results back into IP:PORT, falling back to the input when no IP is
 * found.
 */
package com.veltezo.operation.platform.tsg.client.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 地址分析器
 *
 */
public class AddressAnalyser {

    private static final Logger LOG = LoggerFactory.getLogger(AddressAnalyser.class);

    /**
     * 从IP:PORT中取ip
     */
    public static String getIPFromAddress(String address) {
        String IP = null;
        if (null != address) {
            int indexOf = address.indexOf(":");
            if (-1 != indexOf) {
                int indexOfOther = address.indexOf("/");
                if (-1 != indexOfOther) {
                    if (indexOfOther >= indexOf) {
                        LOG.error("[RegistryAddress][getIPFromAddress]address format error 2, {}", address);
                    } else {
                        IP = address.substring(indexOfOther + 1, indexOf);
                    }
                } else {
                    IP = address.substring(0, indexOf);
                }
            } else {
                LOG.error("[RegistryAddress][getIPFromAddress]address format error, {}", address);
            }
        } else {
            LOG.error("[RegistryAddress][getIPFromAddress]address == null");
        }
        return IP;
    }

    /**
     * 从IP:PORT中取Port
     */
    public static int getPortFromAddress(String address) {
        int portInt = 0;
        String Port = null;
        if (null != address) {
            int indexOf = address.indexOf(":");
            if (indexOf != -1) {
                Port = address.substring(indexOf + 1, address.length());
            } else {
                LOG.error("[RegistryAddress][getPortFromAddress]address format error, {}", address);
            }
        } else {
            LOG.error("[RegistryAddress][getPortFromAddress]address == null");
        }

        // The port stays 0 for a null, colonless or non-numeric address.
        if (null != Port) {
            try {
                portInt = Integer.parseInt(Port);
            } catch (NumberFormatException nfe) {
                LOG.error("[RegistryAddress][getPortFromAddress] error parseInt", nfe);
            }
        }
        return portInt;
    }

    /**
     * 从IP:PORT中取ip and port 返回IP:PORT
     */
    public static String getFormatAddressFromAddress(String address) {
        String ret = null;
        if (null != address) {
            ret = AddressAnalyser.getIPFromAddress(address);
            if (null != ret) {
                ret += ":";
                ret += AddressAnalyser.getPortFromAddress(address);
                LOG.debug("[RegistryAddress][getFormatAddressFromAddress]from {} to ret = {}", address, ret);
            } else {
                LOG.error("[RegistryAddress][getFormatAddressFromAddress]address format error, {}", address);
                ret = address;
            }
        } else {
            LOG.error("[RegistryAddress][getFormatAddressFromAddress]address == null");
        }
        return ret;
    }

}
