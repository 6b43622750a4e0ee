<%@ include file="dialplanHead.jspf" %>
          <action application="redirect" data="<c:out value="${redirectAddress}"/>"/>
<%@ include file="dialplanFoot.jspf" %>
