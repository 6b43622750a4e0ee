<%@ include file="dialplanHead.jspf" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
          <action application="set" data="playback_delimiter=<c:out value="${playback_delimiter}"/>"/>
          <action application="answer"/>
          <action application="conference" data="<c:out value="${fn:substringAfter(dst, 'CONFLOOP-')}"/>"/>
<%@ include file="dialplanFoot.jspf" %>
