<%@ include file="dialplanHead.jspf" %>
          <action application="answer"/>
          <action application="detect_speech" data="unimrcp {start-input-timers=true,no-input-timeout=<c:out value="${analyzeTime}"/>,speech-complete-timeout=<c:out value="${maxAMGreetingTime}"/>,recognition-timeout=<c:out value="${recognitionTime}"/>}builtin:speech/<c:out value="${type}"/> amd"/>
          <action application="park"/>
<%@ include file="dialplanFoot.jspf" %>
