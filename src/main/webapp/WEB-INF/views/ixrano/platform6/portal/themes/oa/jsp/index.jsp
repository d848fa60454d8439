<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
    <meta charset="UTF-8">
    <title>${logoConfigDTO.oneTitle}</title>
    <link rel="stylesheet" href="${pageContext.request.contextPath}/${sessionScope.userSkin}">
</head>
<body>
<div style="background:${logoConfigDTO.bgColor}">
    <img src="${pageContext.request.contextPath}/${logoConfigDTO.logoPath}" alt="logo">
    <span style="font-family:${logoConfigDTO.oneFont};font-size:${logoConfigDTO.oneFontSize}px;color:${logoConfigDTO.oneFontColor};font-weight:${logoConfigDTO.oneFontBold == 'Y' ? 'bold' : 'normal'};font-style:${logoConfigDTO.oneFontItalic == 'Y' ? 'italic' : 'normal'}">${logoConfigDTO.oneTitle}</span>
    <span style="font-family:${logoConfigDTO.secondFont};font-size:${logoConfigDTO.secondFontSize}px;color:${logoConfigDTO.secondFontColor};font-weight:${logoConfigDTO.secondFontBold == 'Y' ? 'bold' : 'normal'};font-style:${logoConfigDTO.secondFontItalic == 'Y' ? 'italic' : 'normal'}">${logoConfigDTO.secondTitle}</span>
    <span style="font-family:${logoConfigDTO.extFont};font-size:${logoConfigDTO.extFontSize}px;color:${logoConfigDTO.extFontColor};font-weight:${logoConfigDTO.extFontBold == 'Y' ? 'bold' : 'normal'};font-style:${logoConfigDTO.extFontItalic == 'Y' ? 'italic' : 'normal'}">${logoConfigDTO.extTitle}</span>
    <span>${userName}</span>
</div>
<ul class="menus">
${menus}
</ul>
<iframe src="${pageContext.request.contextPath}/platform/${portletURI}" width="100%" height="600" frameborder="0"></iframe>
</body>
</html>
