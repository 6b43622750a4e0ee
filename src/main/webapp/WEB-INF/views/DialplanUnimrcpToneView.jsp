<%@ include file="dialplanHead.jspf" %>
          <action application="answer"/>
          <action application="tone_detect" data="<c:out value="${type}"/> 1100,2100 r +<c:out value="${analyzeTime}"/> set detected_tone=<c:out value="${type}"/>"/>
          <action application="park"/>
<%@ include file="dialplanFoot.jspf" %>
