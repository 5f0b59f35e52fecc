<!-- Stand-in for the maker's promo server: a sample page, served on this machine as the README shows. -->
<html><body>
<h3>More apps</h3>
<p>Draw Cats &middot; Draw Cars</p>
<!-- APP_VIDEO -->
<div hidden>{ya}1{ya}R-M-000000-4{ya}R-M-000000-5{ya}R-M-000000-6{ya}</div>
</body></html>
