<%@ include file="dialplanHead.jspf" %>
          <action application="answer"/>
          <action application="speak" data="unimrcp|default|<c:out value="${ttsData}"/>"/>
<%@ include file="dialplanFoot.jspf" %>
