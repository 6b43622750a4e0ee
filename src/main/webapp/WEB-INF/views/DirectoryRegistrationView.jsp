<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<?xml version="1.0" encoding="UTF-8" standalone="no"?>
<document type="freeswitch/xml">
  <section name="directory">
    <domain name="<c:out value="${domain}"/>">
      <user id="<c:out value="${username}"/>">
        <params>
          <param name="a1-hash" value="<c:out value="${ha1}"/>"/>
        </params>
        <variables>
          <variable name="domain_uid" value="<c:out value="${domainId}"/>"/>
<c:forEach items="${map}" var="entry">
          <variable name="<c:out value="${entry.key}"/>" value="<c:out value="${entry.value}"/>"/>
</c:forEach>
        </variables>
      </user>
    </domain>
  </section>
</document>
