/*
 * Reads and changes the output level of each database log type over HTTP: GET reports the level of
 * the type named in the URI, and PUT replaces it. Both methods split the request URI on "/", look
 * values up in BaseDbLogUtil's shared static maps, and fill a ResponseVo with either data or an
 * error message and code. PUT writes into logTypeLogLevelMap, so a change made here is visible to
 * every reader of that map. Both then send the ResponseVo as JSON with a wildcard CORS header.
 */
package com.veltezo.operation.platform.base.dblog;

import com.veltezo.operation.platform.base.json.JsonFormatter;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
  * @ClassName: DbLogLevelService
  * @Description: 数据库日志输出等级调节服务
 */
public class DbLogLevelService extends HttpServlet {

    /**
     * Sent as errorCode: SUCCESS when the type or level is found, ERROR_PARAM for a short URI or
     * an unknown value.
     */
    private static final int SUCCESS = 590000;
    private static final int ERROR_PARAM = 590003;
    /**
     * Positions in the split URI: 3 holds the log type, 5 the new level.
     */
    private static final int QUERY_REQUEST_LOGTYPE_INDEX = 3;
    private static final int UPDATE_REQUEST_LOGLEVEL_INDEX = 5;
    
    /** log用fields */
    private static final Logger LOG = LoggerFactory.getLogger(DbLogLevelService.class);

    /** 
     * @Title: doGet
      * @Description: 提供查询数据库日志服务，url的格式为： {project-name (appName)}/tdlm/dblog/{logType}
      *  例如 http://localhost:8080/tdlm/dblog/operate. 返回json格式的信息
      * @param req
      * @param resp HttpServletResponse
      * @throws ServletException, IOException
      * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse)
     */
    public void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        String logType = null;
        ResponseVo responseOutVo = new ResponseVo();
        String requestUrl = req.getRequestURI();
        String errMsg = null;
        // 0 project-name(appName) 1 tdlm 2 dblog 3 {logType}
        String[] requestUriArray = requestUrl.split("/");
        // A URI starting with "/" splits with an empty first element; for example,
        // "/tdlm/dblog/operate" gives "", "tdlm", "dblog", "operate", so index 3 is "operate" and
        // the length of 4 passes this check.
        if (requestUriArray.length > QUERY_REQUEST_LOGTYPE_INDEX) {
            logType = requestUriArray[QUERY_REQUEST_LOGTYPE_INDEX];
            // The type maps to a level index, and that index to a label, so the response data is
            // "level: " followed by the label.
            Integer logLevelIndex = BaseDbLogUtil.logTypeLogLevelMap.get(logType);
            if (null != logLevelIndex) {
                responseOutVo.setData("level: " + BaseDbLogUtil.logLevelIndexLabelMap.get(logLevelIndex));
                responseOutVo.setErrorCode(SUCCESS);
                responseOutVo.setSuccess(true);
            } else {
                // An unknown type fails with ERROR_PARAM, and the message echoes the full URI so
                // the bad segment can be seen.
                errMsg = "[dblog] The logtype is invaild .Please check the url . The url is " + requestUrl;
                LOG.error(errMsg);
                responseOutVo.setMsg(errMsg);
                responseOutVo.setErrorCode(ERROR_PARAM);
                responseOutVo.setSuccess(false);
            }
        } else {
            errMsg = "[dblog] the url is invaild. Please check the url . The url is " + requestUrl;
            LOG.error(errMsg);
            responseOutVo.setMsg(errMsg);
            responseOutVo.setErrorCode(ERROR_PARAM);
            responseOutVo.setSuccess(false);
        }
        // Headers are set before getWriter, so the writer takes the UTF-8 charset from the content
        // type.
        resp.setHeader("Access-Control-Allow-Origin", "*");
        resp.setHeader("Content-Type", "application/json;charset=UTF-8");
        try {
            // An IOException while writing is only logged and not rethrown, so the servlet call
            // still ends normally.
            resp.getWriter().write(
                    StringUtils.newStringUtf8(JsonFormatter.toJsonString(responseOutVo).getBytes("utf-8")));
        } catch (IOException e) {
            LOG.error("[dblog] exception: ", e);
        }
    }

    /** 
     * @Title: doPut
      * @Description: 提供变更数据库日志的输出级别的服务 处理顺序：   
      *                                              1.获取请求的loglevel
      *                                              2.查询logLevelMap，如果有效，则根据请求的日志类型，将其替换为指定的 level       
      *                                              3.返回json信息
      *          url 的格式为：{project-name(appName)}/tdlm/dblog/{logType}/level/{newLevel}例如http:localhost:8080/tdlm/dblog/operate/level/info
      * @param req
      * @param resp HttpServletResponse
      * @throws ServletException, IOException
      * @see HttpServlet#doPut(HttpServletRequest, HttpServletResponse)
     */
    public void doPut(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        String logType = null;
        String newLogLevel = null;
        Integer oldLogLevel = null;
        String requestUrl = req.getRequestURI();
        String errMsg = null;
        ResponseVo responseOutVo = new ResponseVo();
        String[] requestUriArray = requestUrl.split("/");
        // 0 project-name(appName) 1 tdlm 2 dblog 3 {logType} 4 level 5 {newLogLevel}
        if (requestUriArray.length > UPDATE_REQUEST_LOGLEVEL_INDEX) {
            logType = requestUriArray[QUERY_REQUEST_LOGTYPE_INDEX];
            newLogLevel = requestUriArray[UPDATE_REQUEST_LOGLEVEL_INDEX];
            // The level is lowercased before lookup, so "INFO" and "info" find the same entry.
            Integer logLevelIndex = BaseDbLogUtil.logLevelLabelIndexMap.get(newLogLevel.toLowerCase());
            // An unknown log type is refused like an unknown level: nothing would change.
            if (null != logLevelIndex && BaseDbLogUtil.logTypeLogLevelMap.containsKey(logType)) {
                // replace returns the previous index, which is turned into a label for the
                // response; for example, if the labels were debug and info, the data reads
                // "oldLevel: debug , newLevel: info".
                oldLogLevel = BaseDbLogUtil.logTypeLogLevelMap.replace(logType, logLevelIndex);
                String oldLogLevelInfo = BaseDbLogUtil.logLevelIndexLabelMap.get(oldLogLevel);
                String newLogLevelInfo = BaseDbLogUtil.logLevelIndexLabelMap.get(logLevelIndex);
                responseOutVo.setData("oldLevel: " + oldLogLevelInfo + " , newLevel: " + newLogLevelInfo);
                responseOutVo.setErrorCode(SUCCESS);
                responseOutVo.setSuccess(true);
            } else {
                // The message echoes both raw values, so the caller can see which one was
                // rejected.
                errMsg = "The loglevel or logtype is invaild in the request. their values are : " + newLogLevel + " , " + logType;
                LOG.error(errMsg);
                responseOutVo.setMsg(errMsg);
                responseOutVo.setErrorCode(ERROR_PARAM);
                responseOutVo.setSuccess(false);
            }
        } else {
            errMsg = "[dblog] the url is invaild. Please check the url . the url is " + requestUrl;
            LOG.error(errMsg);
            responseOutVo.setMsg(errMsg);
            responseOutVo.setErrorCode(ERROR_PARAM);
            responseOutVo.setSuccess(false);
        }

        // As in doGet, headers come before getWriter so the UTF-8 charset applies to the body.
        resp.setHeader("Access-Control-Allow-Origin", "*");
        resp.setHeader("Content-Type", "application/json;charset=UTF-8");
        try {
            // Write failures are logged only; by this point the level change, if any, has already
            // been applied.
            resp.getWriter().write(
                    StringUtils.newStringUtf8(JsonFormatter.toJsonString(responseOutVo).getBytes("utf-8")));
        } catch (IOException e) {
            LOG.error("[dblog] exception: ", e);
        }
    }

}
