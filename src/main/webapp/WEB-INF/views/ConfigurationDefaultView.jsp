<%@ page contentType="text/xml; charset=UTF-8" trimDirectiveWhitespaces="true" %>
<?xml version="1.0" encoding="UTF-8" standalone="no"?>
<document type="freeswitch/xml">
  <section name="result">
    <result status="not found"/>
  </section>
</document>
