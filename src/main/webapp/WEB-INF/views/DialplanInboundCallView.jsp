<%@ include file="dialplanHead.jspf" %>
          <action application="set" data="event_id=<c:out value="${eventId}"/>"/>
          <action application="set" data="user_id=<c:out value="${user_id}"/>"/>
          <action application="set" data="backend_api=<c:out value="${api}"/>"/>
          <action application="set" data="vcc_url=<c:out value="${vccUrl}"/>"/>
          <action application="set" data="call_id=<c:out value="${callId}"/>"/>
          <action application="set" data="ani=<c:out value="${ani}"/>"/>
          <action application="set" data="dnis=<c:out value="${dnis}"/>"/>
          <action application="set" data="region=<c:out value="${region}"/>"/>
          <action application="set" data="fe_vip=<c:out value="${feVip}"/>"/>
          <action application="set" data="curl_conn_timeout=<c:out value="${curl_conn_timeout}"/>"/>
          <action application="set" data="playback_delimiter=<c:out value="${playback_delimiter}"/>"/>
<c:if test="${jitterBuffer == 'true'}">
          <action application="set" data="jitterbuffer_msec=60:200"/>
</c:if>
<c:if test="${not empty playFile}">
          <action application="set" data="not_available_sound=<c:out value="${playFile}"/>"/>
</c:if>
          <action application="park"/>
<%@ include file="dialplanFoot.jspf" %>
