package com.elmelin.anastasiadate.react
