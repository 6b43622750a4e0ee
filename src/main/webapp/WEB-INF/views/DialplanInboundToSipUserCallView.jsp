<%@ include file="dialplanHead.jspf" %>
          <action application="set" data="api_result=<c:out value="${bridge}"/>"/>
<%@ include file="dialplanFoot.jspf" %>
